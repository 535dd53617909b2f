/*
 * Gives the device's advertising id, asking Play services on each call.
 */
package app.device

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * The Google advertising id; throws where Play services are missing.
 */
class DeviceIdProvider private constructor(private val context: Context) {

    fun getDeviceId(): String? = AdvertisingIdClient.getAdvertisingIdInfo(context).id

    companion object {
        /**
         * Each call builds a new provider, which holds the application context rather than the
         * caller's.
         */
        fun getInstance(context: Context) = DeviceIdProvider(context.applicationContext)
    }
}
