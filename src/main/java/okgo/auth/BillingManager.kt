package okgo.auth

import android.app.Activity
import android.util.Log

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.fennoren.ais.bean.GoogleBillingOrderInfoBean
import com.fennoren.ais.bean.GoogleBillingReceiptReqBean
import com.fennoren.ais.config.AppContextHolder
import com.fennoren.ais.config.PayConfig
import com.fennoren.ais.extension.toJsonString

import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class BillingManager {

    /**
     * A SupervisorJob on the IO dispatcher, so one failed receipt upload or reconnect coroutine
     * does not cancel the others.
     */
    private var scope = CoroutineScope(SupervisorJob().plus(Dispatchers.IO))

    /**
     * The client is built on first use, and every method reaches it through getBillingClient, so
     * they all share one instance and one listener.
     */
    private val billingClient: Lazy<BillingClient> = lazy { buildClient() }

    private fun getBillingClient() : BillingClient {
        return billingClient.value
    }

    // 初始化 BillingClient
    private fun buildClient() = BillingClient.newBuilder(AppContextHolder.application)
        .setListener { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // An OK result with no purchase list triggers a full re-query of both product
                // types instead.
                if (purchases == null) {
                    queryPurchases()
                    return@setListener
                }

                // Non-OK results, such as a user cancel, are ignored here.
                processPurchases(purchases)
            }
        }
        .enablePendingPurchases(PendingPurchasesParams
            .newBuilder()
            .enableOneTimeProducts()
            .build()
        )
        .build()


    fun startConnection() {
        getBillingClient().startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                // Waits 5000 ms on the IO scope and then calls startConnection again, repeating
                // for as long as disconnects keep happening.
                scope.launch {
                    delay(5000)
                    startConnection()
                }
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Once setup succeeds, purchases that were bought but not yet consumed or
                    // acknowledged are picked up and finished.
                    queryPurchases()
                }
            }
        })

    }

    fun queryProductDetails(iapProductId: String, productType: Int,  callBack: (productDetailList: List<ProductDetails>) -> Unit) {

        // Only productType 3 maps to a subscription; for example, 1 or any other value queries an
        // in-app product.
        val type = if (productType == 3) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP

        val queryProductDetailsParams = QueryProductDetailsParams
            .newBuilder()
            .setProductList(
                listOf(
                    QueryProductDetailsParams.Product
                        .newBuilder()
                        .setProductId(iapProductId)
                        .setProductType(type)
                        .build()
                )
            )
            .build()

        // The callback receives the list whatever the response code is, so callers cannot tell a
        // failure apart from an empty result.
        getBillingClient().queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
            callBack(productDetailsList)
        }

    }

    private fun queryPurchases() {
        // Runs two independent async queries, one for INAPP and one for SUBS, and each feeds its
        // own results into processPurchases.
        getBillingClient().queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        ) { billingResult, purchases ->
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return@queryPurchasesAsync

            processPurchases(purchases)
        }

        getBillingClient().queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        ) { billingResult, purchases ->
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return@queryPurchasesAsync

            processPurchases(purchases)
        }
    }

    private fun processPurchases(list: List<Purchase>) {
        // Pending purchases are skipped here; they are handled only when a later listener call or
        // query reports them as PURCHASED.
        list.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }.forEach { processPurchase(it) }
    }

    private fun processPurchase(purchase: Purchase) {

        // 标记为 "1" 时消耗，否则确认购买
        if (purchase.accountIdentifiers?.obfuscatedAccountId == "1") {
            consumePurchase(purchase)
        } else {
            acknowledgePurchase(purchase)
        }
    }

    // 消耗
    private fun consumePurchase(purchase: Purchase) {

        getBillingClient().consumeAsync(
            ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        ) { billingResult, outToken ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // The receipt is uploaded only after a successful consume, so a failed consume
                // leaves the purchase to be retried by the next queryPurchases.
                uploadReceipt(purchase)
            }
        }
    }

    private fun acknowledgePurchase(purchase: Purchase) {
        getBillingClient().acknowledgePurchase(
            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        ) { billingResult ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // As with consume, the upload waits for a successful acknowledge.
                uploadReceipt(purchase)
            }
        }
    }

    // 上传收据
    private fun uploadReceipt(purchase: Purchase) {
        scope.launch {
            try {

                // Reads back the JSON order bean written in launchBillingFlow, so the server order
                // id travels with the Play purchase.
                val orderInfoJson: String? = purchase.accountIdentifiers?.obfuscatedProfileId
                val orderId = Gson().fromJson(orderInfoJson, GoogleBillingOrderInfoBean::class.java).orderId

                val googleBillingReceiptReqBean = GoogleBillingReceiptReqBean(
                    purchase.originalJson,
                    purchase.signature,
                    orderId
                )

                val receiptJson = googleBillingReceiptReqBean.toJsonString()

                // emit suspends, which is why the upload runs inside a coroutine on the shared
                // scope.
                PayConfig.eventFlow.emit(receiptJson)

            } catch (e: Exception) {
                // Any failure, including a missing or unparsable profile id, is only printed, and
                // no receipt is emitted.
                e.printStackTrace()
            }
        }
    }

    /**
     * 查询未消耗的内购商品
     */
    fun queryUnconsumedPurchase(callback: (Purchase?) -> Unit) {
        val queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()

        getBillingClient().queryPurchasesAsync(queryPurchasesParams) { billingResult, purchases ->
            var unconsumedPurchase: Purchase? = null
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // 查找未消耗的内购商品
                unconsumedPurchase = purchases.find { purchase ->
                    purchase.purchaseState == Purchase.PurchaseState.PURCHASED &&
                            purchase.orderId.isNullOrEmpty()
                }
            }
            callback(unconsumedPurchase)
        }
    }

    /**
     * 查询已拥有的内购商品，查询失败时为空列表
     */
    fun queryOwnedPurchases(callback: (List<Purchase>) -> Unit) {
        val queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()

        getBillingClient().queryPurchasesAsync(queryPurchasesParams) { billingResult, purchases ->
            callback(if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) purchases else emptyList())
        }
    }

    fun endConnection() {
        getBillingClient().endConnection()
    }

    /**
     * 调用消耗接口
     * @param purchaseToken
     */
    fun consumeToken(purchaseToken: String) {
        // Consumes by raw token with no follow-up upload; the result is only logged.
        getBillingClient().consumeAsync(
            ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
        ) { billingResult, _ ->
            Log.e("yunxing", "bookBonusConsume:${purchaseToken.toJsonString()}")
        }
    }

    fun launchBillingFlow(activity: Activity, productDetails: ProductDetails, orderId: String, productType: Int) {

        val builder = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)

        // 如果当前商品是订阅
        if (productType == 3) {
            // Only the first offer's token is used; if there are no subscription offers, no token
            // is set.
            productDetails.subscriptionOfferDetails?.firstOrNull()?.offerToken?.let {
                builder.setOfferToken(it)
            }
        }

        val productDetailsParams = builder.build()

        val billingFlowParams = BillingFlowParams
            .newBuilder()
            .setProductDetailsParamsList(listOf(productDetailsParams))
            .setObfuscatedAccountId(productType.toString())
            .setObfuscatedProfileId(GoogleBillingOrderInfoBean(orderId, productDetails.oneTimePurchaseOfferDetails?.priceAmountMicros ?: 0L, productDetails.oneTimePurchaseOfferDetails?.priceCurrencyCode ?: "").toJsonString())
            .build()

        // The return value is not checked; the outcome arrives later through the listener set in
        // buildClient.
        getBillingClient().launchBillingFlow(activity, billingFlowParams)
    }
}
