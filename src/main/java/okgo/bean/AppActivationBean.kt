/*
 * Gathers app, locale, carrier, proxy and device details as constructor defaults, read once when
 * the object is built.
 */
package okgo.bean

import android.os.Build

import com.fennoren.ais.config.AppContextHolder

import okgo.api.DeviceInfoHelper

class AppActivationBean(
    val installApp: String = DeviceInfoHelper.getAppName(AppContextHolder.application),
    val timeZone: String = DeviceInfoHelper.getTimeZone(),
    val language: String = DeviceInfoHelper.getLanguage(),
    val country: String = DeviceInfoHelper.getCountry(),
    val mcc: String = DeviceInfoHelper.getMcc(AppContextHolder.application),
    val proxy: String = DeviceInfoHelper.isProxyEnabled().toString(),
    var brand: String = Build.BRAND,
    var model: String = Build.MODEL,
    var buildVersion: String = Build.VERSION.RELEASE,
)
