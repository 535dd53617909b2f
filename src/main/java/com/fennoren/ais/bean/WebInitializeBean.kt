/*
 * Pairs a header string with a list of account and password entries.
 */
package com.fennoren.ais.bean

data class WebInitializeBean(
	val header: String,
	val accountList: List<WebAccountListBean.WebAccountBean>
)
