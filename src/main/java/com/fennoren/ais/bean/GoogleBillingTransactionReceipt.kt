/*
 * Immutable data class of purchase fields: ids, package, product, time, state, token, quantity and
 * acknowledged flag.
 */
package com.fennoren.ais.bean

data class GoogleBillingTransactionReceipt(
    val orderId: String,
    val packageName: String,
    val productId: String,
    val purchaseTime: Long,
    val purchaseState: Int,
    val purchaseToken: String,
    val obfuscatedAccountId: String,
    val obfuscatedProfileId: String,
    val quantity: Int,
    val acknowledged: Boolean
)
