// Starts the app the way Android does, with Robolectric as the host: the config server's stand-in
// (stubs/ConfigServerStub.kt) answers a play URL, Robolectric starts the application and the
// launcher activity, and the main looper runs until the game WebView has loaded. Run it with the
// start command in README.md; the test command leaves it out.
package example

import com.fennoren.ais.gameWebView
import com.fennoren.ais.launchGame
import com.fennoren.ais.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.ConfigServerStub

@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        // Pass -DplayUrl=... to have the stub serve another URL; otherwise the default is used.
        val playUrl = System.getProperty("playUrl", "https://play.example/game")
        // start returns the same stub, already bound to a free loopback port, which baseUrl
        // reports.
        val server = ConfigServerStub(playUrl).start()
        try {
            // setup takes the activity through create, start and resume; the page loads later, as
            // the looper runs.
            val webView = shadowOf(launchGame(server.baseUrl).get().gameWebView)
            waitFor("the play URL") { webView.lastLoadedUrl == playUrl }
            println("game WebView loaded: ${webView.lastLoadedUrl}")
            for (name in listOf("Android", "LayaBridge")) {
                // Prints null for a name that has no interface registered.
                println("bridge \"$name\": ${webView.getJavascriptInterface(name)?.javaClass?.name}")
            }
        } finally {
            // Stopping in finally frees the port even when waitFor times out.
            server.stop()
        }
    }
}
