/*
 * Wraps one shared BillingManager for Play billing. initBilling creates and connects it if it is
 * absent, then queries owned purchases. Every other billing call does nothing while the manager is
 * null. launchPurchase looks up the product named in an order bean, then either starts the billing
 * flow or shows a not-found toast. release ends the connection and clears the field, so a later
 * initBilling builds a fresh manager.
 */
package okgo.auth

import android.app.Activity
import android.content.Context

import app.device.DeviceIdProvider
import app.settings.AppSettings
import com.android.billingclient.api.Purchase
import com.fennoren.ais.bean.GooglePayCreateOrderBean
import com.fennoren.ais.config.AppContextHolder
import com.fennoren.ais.extension.getFormattedString
import com.fennoren.ais.extension.showToast
import com.fennoren.module.R
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/**
 * Google Play Billing 帮助类
 */
object GooglePayHelper {
    private var billingManager: BillingManager? = null






    fun storeDeviceId(context: Context) {
        try {
            val id = DeviceIdProvider.getInstance(context).getDeviceId()
            // Only a non-null id overwrites the stored value. Any exception is printed and
            // ignored.
            if (id != null) {

                AppSettings.gaId = id
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun queryProducts(callback: (Purchase?) -> Unit) {
        billingManager?.queryUnconsumedPurchase(callback)
    }

    fun consumePurchase(purchaseToken:String) {
        billingManager?.consumeToken(purchaseToken)
    }

    fun isPlayServicesAvailable() = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(AppContextHolder.application) == ConnectionResult.SUCCESS

    fun release() {
        billingManager?.endConnection()
        billingManager=null
    }

    fun initBilling(activity: Activity, callback: (List<Purchase>) -> Unit) {
        if (billingManager == null) createBillingClient()
        billingManager?.queryOwnedPurchases(callback)
    }

    /** 显示支付弹窗 **/
     fun launchPurchase(activity: Activity, bean: GooglePayCreateOrderBean) {
         // Uses only the first product detail returned. An empty result shows a toast naming the
         // product id instead.
         billingManager?.queryProductDetails(bean.iap_product_id, bean.iap_product_type) { productDetails ->
             productDetails.firstOrNull()?.let {
                 billingManager?.launchBillingFlow(activity, it, bean.fs_number, bean.iap_product_type)
             } ?: let {
                 val msg = getFormattedString(
                     R.string.unable_to_find_item,
                     bean.iap_product_id
                 )
                 showToast(msg)
             }
         }
    }

    fun createBillingClient() {
        // The field is assigned before startConnection runs, so it is already set while the
        // connection is being made.
        BillingManager().also { billingManager = it }.startConnection()
    }
}
