/*
 * Keeps the fixed catalogue of purchasable goods, a shared event flow and the startup hook that
 * stores the application Context. initialize must run before any helper reads
 * AppContextHolder.application, or that lateinit read throws.
 */
package com.fennoren.ais.config

import android.content.Context
import com.fennoren.ais.bean.GoogleGoodsBean
import kotlinx.coroutines.flow.MutableSharedFlow

object PayConfig {
    /**
     * With no replay or buffer, emitted values reach only collectors active at that moment; with
     * none, they are dropped.
     */
    val eventFlow = MutableSharedFlow<Any>()
    /**
     * Built on first access. The purchase bridge matches a requested price against these exact
     * doubles, so 4.99 selects the fourth entry.
     */
    val goods: List<GoogleGoodsBean> by lazy {
        mutableListOf<GoogleGoodsBean>().apply {
            add(GoogleGoodsBean(price = 0.99, gid = "com.leidian.h5.1"))
            add(GoogleGoodsBean(price = 1.99, gid = "com.leidian.h5.2"))
            add(GoogleGoodsBean(price = 2.99, gid = "com.leidian.h5.3"))
            add(GoogleGoodsBean(price = 4.99, gid = "com.leidian.h5.4"))
            add(GoogleGoodsBean(price = 9.99, gid = "com.leidian.h5.5"))
            add(GoogleGoodsBean(price = 12.99, gid = "com.leidian.h5.6"))
            add(GoogleGoodsBean(price = 14.99, gid = "com.leidian.h5.7"))
            add(GoogleGoodsBean(price = 19.99, gid = "com.leidian.h5.8"))
            add(GoogleGoodsBean(price = 25.99, gid = "com.leidian.h5.9"))
            add(GoogleGoodsBean(price = 27.99, gid = "com.leidian.h5.10"))
            add(GoogleGoodsBean(price = 29.99, gid = "com.leidian.h5.11"))
            add(GoogleGoodsBean(price = 49.99, gid = "com.leidian.h5.12"))
            add(GoogleGoodsBean(price = 59.99, gid = "com.leidian.h5.13"))
            add(GoogleGoodsBean(price = 89.99, gid = "com.leidian.h5.14"))
            add(GoogleGoodsBean(price = 99.99, gid = "com.leidian.h5.15"))
            add(GoogleGoodsBean(price = 199.99, gid = "com.leidian.h5.16"))
        }
    }

    fun initialize(context: Context) {
        AppContextHolder.application = context
    }
}
