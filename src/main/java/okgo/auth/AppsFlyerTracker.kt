/*
 * Starts the AppsFlyer SDK with the given key and an empty conversion listener, then stores the
 * device's AppsFlyer ID in AppSettings.
 */
package okgo.auth

import android.content.Context
import app.settings.AppSettings
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib

/**
 * 应用追踪
 */
object AppsFlyerTracker {

    fun initAppsFlyer(context: Context, afKey: String) {
        val conversionDataListener = object : AppsFlyerConversionListener {
            // All four callbacks ignore their data, so attribution results are not used.
            override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {}

            override fun onConversionDataFail(errorMessage: String?) {}

            override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {}

            override fun onAttributionFailure(errorMessage: String?) {}
        }
        //初始化af
        AppsFlyerLib.getInstance().init(afKey, conversionDataListener, context)
        AppsFlyerLib.getInstance().start(context)
        // Reads the ID right after start; a null ID is stored as an empty string.
        AppSettings.afId = AppsFlyerLib.getInstance().getAppsFlyerUID(context) ?: ""
    }
}
