/*
 * Groups an order number with an in-app product id and its integer type.
 */
package com.fennoren.ais.bean

data class GooglePayCreateOrderBean(
    val fs_number: String,
    val iap_product_id: String,
    val iap_product_type: Int,
)
