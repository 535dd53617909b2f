/*
 * Wraps a list of account and password pairs in a single value.
 */
package com.fennoren.ais.bean

data class WebAccountListBean(
    val list: List<WebAccountBean>
) {
    data class WebAccountBean(
        val account: String,
        val password: String,
    )
}
