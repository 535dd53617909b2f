/*
 * Small helpers for toasts, resource strings and JSON that read the stored application Context,
 * plus a main-thread runner used for toasts.
 */
package com.fennoren.ais.extension

import android.os.Looper
import android.widget.Toast
import com.fennoren.ais.config.AppContextHolder
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

fun showToast(str: String) {
    // Empty text shows no toast.
    if (str.isNotEmpty()) {
        runOnMainThread {
            Toast.makeText(AppContextHolder.application, str, Toast.LENGTH_SHORT).show()
        }
    }
}

fun getFormattedString(resId: Int, any: Any): String {
    return AppContextHolder.application.getString(resId, any)
}

fun getString(resId: Int): String {
    return AppContextHolder.application.getString(resId)
}

fun Any.toJsonString(): String = Gson().toJson(this)

fun runOnMainThread(function: () -> Unit) {
    // Runs inline when already on the main thread; otherwise it posts to a new main-dispatcher
    // coroutine, so the call returns before function runs.
    if (Looper.getMainLooper().thread == Thread.currentThread()) {
        function()
    } else {
        MainScope().launch(Dispatchers.Main) {
            function()
        }
    }
}
