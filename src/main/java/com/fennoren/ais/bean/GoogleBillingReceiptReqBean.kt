/*
 * Immutable data class grouping a transaction receipt, its sign and an order_num.
 */
package com.fennoren.ais.bean

data class GoogleBillingReceiptReqBean(
    val transaction_receipt: String,
    val transaction_sign: String,
    val order_num: String
)
