/*
 * Shared test helpers: launchGame points the API client at a config server and runs the launcher
 * activity to resumed, and waitFor drives the main looper until a condition holds.
 */
package com.fennoren.ais

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import com.fennoren.ais.activity.MainActivity
import okgo.api.ApiClient
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

// Starts the launcher activity as Android does; the config server is looked for on this machine
// (by default on a closed port, so it gives no answer).
fun launchGame(configServer: String = "http://127.0.0.1:1/"): ActivityController<MainActivity> {
    // Set before setup, because the activity contacts the config server while it starts.
    ApiClient.baseUrl = configServer
    return Robolectric.buildActivity(MainActivity::class.java).setup()
}

// The game screen's layout holds the WebView, the logo and the progress bar, in that order.
fun Activity.gameView(index: Int = 0) =
    (findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(index)

val Activity.gameWebView get() = gameView(0) as WebView

fun Activity.lastScript(): String? = shadowOf(gameWebView).lastEvaluatedJavascript

fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (true) {
        // Runs the tasks queued on the main looper, which Robolectric does not run by itself, so
        // results posted from other threads arrive.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // If 15 seconds pass without the condition, check throws IllegalStateException with this
        // message.
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(20)
    }
}
