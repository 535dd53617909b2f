/*
 * Holds the application Context, which must be assigned before first read.
 */
package com.fennoren.ais.config

import android.annotation.SuppressLint
import android.content.Context

object AppContextHolder {
    @SuppressLint("StaticFieldLeak")
    lateinit var application: Context
}
