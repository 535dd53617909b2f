/*
 * Exposes one JavaScript-callable method that buys the catalogue item whose price equals the
 * requested amount exactly; an amount with no match does nothing.
 */
package com.fennoren.ais.util

import android.webkit.JavascriptInterface
import androidx.appcompat.app.AppCompatActivity
import com.fennoren.ais.bean.GooglePayCreateOrderBean
import com.fennoren.ais.config.PayConfig
import okgo.auth.GooglePayHelper

class GoodsPurchaseBridge(private val activity: AppCompatActivity) {
    @JavascriptInterface
    fun paymentArousal(amount: Double) {
        PayConfig.goods.find { it.price.equals(amount) }?.let {
            GooglePayHelper.launchPurchase(
                activity,
                GooglePayCreateOrderBean(it.price.toString(), it.gid, 1)
            )
        }
    }
}
