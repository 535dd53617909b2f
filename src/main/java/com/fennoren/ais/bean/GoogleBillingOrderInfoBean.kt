/*
 * Immutable value holding an orderId together with its micros and pcc values.
 */
package com.fennoren.ais.bean

data class GoogleBillingOrderInfoBean(
    val orderId: String,
    val micros: Long,
    val pcc: String
)
