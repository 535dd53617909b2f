/*
 * Exposes methods to page JavaScript: login and billing flows, the stored account list,
 * screenshots, opening URLs, clipboard reads and device info. Asynchronous results go back by
 * calling page functions through evaluateJs, which evaluates on the main thread. Methods that
 * return a String answer the page directly instead.
 */
package com.fennoren.ais.util

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebView
import com.fennoren.ais.activity.SupportGameWebActivity
import com.fennoren.ais.bean.GooglePayBookBonusJsReqBean
import com.fennoren.ais.bean.GooglePayCreateOrderBean
import com.fennoren.ais.bean.WebAccountListBean
import com.fennoren.ais.bean.WebInitializeBean
import com.fennoren.ais.config.AppContextHolder
import com.fennoren.ais.extension.getString
import com.fennoren.ais.extension.showToast
import com.fennoren.ais.extension.toJsonString
import com.fennoren.module.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import okgo.api.ApiClient
import okgo.auth.FacebookLogin
import okgo.auth.GooglePayHelper
import org.json.JSONObject
import app.settings.AppSettings

class JsBridge(private val webView: WebView) {

    /**
     * Prefixes the script with "javascript:" and evaluates it inside a MainScope coroutine;
     * callback, when given, receives the script's result.
     */
    private fun evaluateJs(script: String, callback: ValueCallback<String>? = null) {
        MainScope().launch {
            webView.evaluateJavascript("javascript:$script", callback)
        }
    }

    @JavascriptInterface
    fun startGoogleAuth(data: String) {
        // The WebView's context must be an Activity or the cast throws. The callback value is
        // placed inside a single-quoted string passed to window.getGoogleAuth.
        GooglePayHelper.initBilling(webView.context as Activity) {
            evaluateJs("window.getGoogleAuth('$it')")
        }
    }

    @JavascriptInterface
    fun startFacebookAuth(data: String) {
        FacebookLogin.login(webView.context as Activity) {
            evaluateJs("window.getFacebookAuth('$it')")
        }
    }

    @JavascriptInterface
    fun InitializeInfo(data: String): String {
        // Falls back to an empty list when nothing is stored, when parsing throws, or when Gson
        // yields null, as for the stored text null.
        val accountList: List<WebAccountListBean.WebAccountBean> =
            if (AppSettings.webAccountList.isNotEmpty()) {
                try {
                    Gson().fromJson<List<WebAccountListBean.WebAccountBean>>(
                        AppSettings.webAccountList,
                        object : TypeToken<List<WebAccountListBean.WebAccountBean>>() {}.type
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                } ?: emptyList()
            } else {
                emptyList()
            }

        // Returned directly as one JSON object that combines the device header and the accounts.
        return WebInitializeBean(header = ApiClient.getDeviceInfoJson(), accountList = accountList)
            .toJsonString()
    }

    @JavascriptInterface
    fun setAccount(data: String) {
        // Stores the raw text unchecked. InitializeInfo parses it later, so malformed text turns
        // into an empty list there.
        AppSettings.webAccountList = data
    }

    @JavascriptInterface
    fun screenShot(data: String) {
        ImageSaver.saveView(webView)
        // The toast appears once saveView has returned.
        showToast(getString(R.string.saved_album))
    }

    @JavascriptInterface
    fun jumpLocalBrowser(url: String) {
        Intent(Intent.ACTION_VIEW).apply {
            // Needed to start an activity from a context that is not an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Strips one pair of surrounding double quotes, so "abc" in quotes becomes abc.
            data = Uri.parse(url.removeSurrounding("\""))
            webView.context.startActivity(this)
        }
    }

    @JavascriptInterface
    fun jumpAppWebViewUrl(url: String) {
        SupportGameWebActivity.start(webView.context, url.removeSurrounding("\""))
    }

    @JavascriptInterface
    fun getCopyTextNative(data: String): String {
        // Gives the first clip item's text, or an empty string when there is no clip, the clip has
        // no items, or the item has no text.
        return (AppContextHolder.application.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).run {
            val clip = primaryClip
            if (clip != null && clip.itemCount > 0) {
                clip.getItemAt(0)?.text
            } else
                null
        }?.toString() ?: ""
    }

    @JavascriptInterface
    fun bonusResult(data: String) {
        Log.e("yunxing", "bonusResult:$data")
        // 解析 JSON 字符串
        val jsonObject = JSONObject(data)
        // JSONObject above throws on malformed input. optString returns an empty string for a
        // missing key, so only a type of exactly success leads to consumption.
        val type = jsonObject.optString("type") // "success"
        val purchaseToken = jsonObject.optString("purchaseToken")
        if (type == "success") {
            GooglePayHelper.consumePurchase(purchaseToken)
        }
    }

    @JavascriptInterface
    fun buyResult(data: String) {
        if (data == "success") {
        }
    }

    @JavascriptInterface
    fun paymentArousal(data: String) {
        // Without Play services the user sees a toast and no purchase starts. Parse or launch
        // errors are printed and the request is dropped.
        if (GooglePayHelper.isPlayServicesAvailable()) {
            try {
                GooglePayHelper.launchPurchase(
                    webView.context as Activity,
                    Gson().fromJson(data, GooglePayCreateOrderBean::class.java)
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            showToast(getString(R.string.google_billing_un_install))
        }
    }

    @JavascriptInterface
    fun queryBonus(data: String) {
        Log.e("yunxing", "queryBonus:")
        // A null result gives an empty msg, so the page receives reservationReward() with no
        // argument. Otherwise the JSON object is passed as a literal argument whose last field is
        // empty.
        GooglePayHelper.queryProducts {
            val msg = it?.run {
                GooglePayBookBonusJsReqBean(
                    products.firstOrNull() ?: "",
                    originalJson,
                    signature,
                    purchaseToken,
                    ""
                ).toJsonString()
            } ?: ""
            Log.e("yunxing", "reservationReward:$msg")
            evaluateJs("reservationReward($msg)")
        }
    }

    @JavascriptInterface
    fun appInitialization(data: String) {
        try {
            // The device-info JSON is placed in single quotes for window.actReport; any exception
            // while building it is printed and nothing is sent.
            evaluateJs("window.actReport('${ApiClient.getDeviceInfoJson()}')")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
