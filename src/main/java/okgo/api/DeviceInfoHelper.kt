/*
 * Reads device and locale facts fresh on every call, with nothing cached.
 */
package okgo.api

import android.content.Context
import java.util.Locale
import java.util.TimeZone

/**
 * 设备信息
 */
object DeviceInfoHelper {

    fun getAppName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()

    fun getTimeZone(): String = TimeZone.getDefault().id

    fun getLanguage(): String = Locale.getDefault().language

    fun getCountry(): String = Locale.getDefault().country

    /**
     * Configuration.mcc is 0 when unknown, as on a device without a SIM, so this then gives "0".
     */
    fun getMcc(context: Context): String = context.resources.configuration.mcc.toString()

    /**
     * Looks only at the http.proxyHost JVM property; an empty value counts as no proxy.
     */
    fun isProxyEnabled(): Boolean = !System.getProperty("http.proxyHost").isNullOrEmpty()
}
