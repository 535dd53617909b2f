/*
 * Tests of the payment calls the page makes through the "Android" and "LayaBridge" bridges; each
 * test checks the toast, javascript callback or log line that a call leaves.
 */
package com.fennoren.ais

import com.fennoren.ais.util.GoodsPurchaseBridge
import com.fennoren.ais.util.JsBridge
import com.fennoren.module.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

// Robolectric has no Play Store: Play services are missing and billing answers unpaid.
@RunWith(RobolectricTestRunner::class)
class PaymentTest {

    private val activity = launchGame().get()
    private val bridge = shadowOf(activity.gameWebView).getJavascriptInterface("Android") as JsBridge
    private val layaBridge = shadowOf(activity.gameWebView).getJavascriptInterface("LayaBridge") as GoodsPurchaseBridge

    @Test
    fun paymentArousalWithoutPlayServicesShowsTheToast() {
        bridge.paymentArousal("""{"fs_number":"F1","iap_product_id":"com.leidian.h5.1","iap_product_type":1}""")
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() != null }
        // With Play services missing, the call ends in this toast.
        assertEquals(activity.getString(R.string.google_billing_un_install), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun layaPaymentArousalAsksForTheProductOfThatPrice() {
        layaBridge.paymentArousal(1.5)
        layaBridge.paymentArousal(2.99)
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() != null }
        // Both prices go through, yet exactly one toast appears, naming the product id shown; the
        // other price gives no toast here.
        assertEquals(activity.getString(R.string.unable_to_find_item, "com.leidian.h5.3"), ShadowToast.getTextOfLatestToast())
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun queryBonusWithNoUnconsumedRewardAnswersEmpty() {
        bridge.queryBonus("")
        // With no unconsumed reward, reservationReward is called with no argument.
        waitFor("reservationReward") { activity.lastScript() == "javascript:reservationReward()" }
    }

    @Test
    fun bonusResultConsumesOnlyOnSuccess() {
        // Consumes show only as log lines under the tag "yunxing" that begin with
        // bookBonusConsume:.
        fun consumed() = ShadowLog.getLogsForTag("yunxing").map { it.msg }.filter { it.startsWith("bookBonusConsume:") }
        bridge.bonusResult("""{"type":"fail","purchaseToken":"tok-1"}""")
        bridge.bonusResult("""{"type":"success","purchaseToken":"tok-2"}""")
        waitFor("the consume answer") { consumed().isNotEmpty() }
        // Only the success result is consumed, and its token is logged JSON-quoted.
        assertEquals(listOf("bookBonusConsume:\"tok-2\""), consumed())
    }

    @Test
    fun startGoogleAuthAnswersTheOwnedPurchases() {
        bridge.startGoogleAuth("")
        // There are no owned purchases, so the page gets an empty JSON array.
        waitFor("getGoogleAuth") { activity.lastScript() == "javascript:window.getGoogleAuth('[]')" }
    }
}
