/*
 * Application class that sets up payment config, Facebook login and AppsFlyer once per process,
 * before any activity starts, with keys taken from string resources.
 */
package com.fennoren.ais

import android.app.Application
import com.fennoren.ais.config.PayConfig
import com.fennoren.module.R
import okgo.auth.AppsFlyerTracker
import okgo.auth.FacebookLogin

class GameApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        PayConfig.initialize(this)
        FacebookLogin.initSdk(this, getString(R.string.facebook_app_id), getString(R.string.facebook_client_token))
        AppsFlyerTracker.initAppsFlyer(this, getString(R.string.appsflyer_key))
    }
}
