/*
 * Pairs a Double price with a gid. It is not a data class, so equality is by identity.
 */
package com.fennoren.ais.bean

class GoogleGoodsBean(val price: Double, val gid: String)
