/*
 * Describes the device and app as nested data classes whose defaults are read at construction:
 * build constants, the package name, the secure Android ID and AppSettings identifiers. Callers
 * give only network details and language, and AppContextHolder.application must be set first.
 */
package okgo.bean

import android.os.Build
import android.provider.Settings
import app.settings.AppSettings
import com.fennoren.ais.config.AppContextHolder

/**
 * Defaults are evaluated on each construction, so later AppSettings changes are picked up only by
 * a new instance.
 */
data class DeviceInfo(
    val device: DeviceBean,
    val game_id: String = "YOUR_GAME_ID",
    val package_id: String = AppContextHolder.application.packageName,
    val os: String = "Android",
    val appsflyer_id: String = AppSettings.afId,
    val firebase_id: String = AppSettings.firebaseId
) {

    data class DeviceBean(
        val android: AndroidBean,
        val network: NetworkBean,
        val language: String
    )

    data class AndroidBean(
        var android_id: String = try {
            /**
             * A thrown exception is printed and, like a null result, yields an empty ID.
             */
            Settings.Secure.getString(AppContextHolder.application.contentResolver, Settings.Secure.ANDROID_ID)
                ?: ""
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            ""
        },
        var brand: String = Build.BRAND,
        var game_package_name: String = AppContextHolder.application.packageName,
        var game_version: String = "1.0.0",
        var id: String = "",
        var imei: List<String> = listOf("", ""),
        var imsi: String = "",
        var model: String = Build.MODEL,
        var product: String = Build.PRODUCT,
        var sdk_package_name: String = "",
        var sdk_version: String = "1.0.0",
        var serial: String = "",
        var sim_serial: List<String> = listOf(""),
        var version: String = Build.VERSION.RELEASE,
        var gaid: String = AppSettings.gaId
    )

    /**
     * All five fields are required, with no defaults.
     */
    data class NetworkBean(
        var code: Int,
        var name: String,
        var type: String,
        var intranet_ip: String,
        var mac: String
    )
}
