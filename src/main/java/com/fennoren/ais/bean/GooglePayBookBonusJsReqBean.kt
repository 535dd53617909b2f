/*
 * Carries one purchase's product id, receipt, signature, purchase token and transaction number
 * together.
 */
package com.fennoren.ais.bean

data class GooglePayBookBonusJsReqBean(
    val product_id: String,
    val transaction_receipt: String,
    val transaction_sign: String,
    val purchaseToken: String,
    val transaction_number: String,
)
