/*
 * Launcher screen: on create it makes the billing client, then builds a new web game view,
 * registering its activity-result launchers before setting up the view. Facebook login results are
 * forwarded, and billing is released before the screen is torn down.
 */
package com.fennoren.ais.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import okgo.auth.FacebookLogin
import okgo.auth.GooglePayHelper
import okgo.webview.WebGameView

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GooglePayHelper.createBillingClient()
        WebGameView().apply {
            registerLaunchers(this@MainActivity)
            initView(this@MainActivity)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        FacebookLogin.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        GooglePayHelper.release()
        super.onDestroy()
    }
}
