/*
 * Robolectric tests of the start path: what the application sets up, how the game screen picks its
 * page (the server's answer, a stored URL or the default page), how receipts on PayConfig's flow
 * reach the page, and the file chooser. Each test starts through launchGame and waits with
 * waitFor, and sets AppSettings.protocolUrl first where the stored URL matters.
 */
package com.fennoren.ais

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.webkit.ValueCallback
import app.settings.AppSettings
import com.facebook.FacebookSdk
import com.fennoren.ais.bean.GoogleBillingReceiptReqBean
import com.fennoren.ais.config.AppContextHolder
import com.fennoren.ais.config.PayConfig
import com.fennoren.ais.extension.toJsonString
import com.fennoren.module.R
import java.net.InetAddress
import java.net.ServerSocket
import java.security.Security
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okgo.api.AesCipher
import okgo.auth.GooglePayHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers
import stubs.ConfigServerStub

@RunWith(RobolectricTestRunner::class)
class GameStartTest {

    /**
     * Page the screen falls back to when no URL is stored and the config server gives no answer.
     */
    private val defaultPage = "https://h5.gameportal.example/play?game_id=YOUR_GAME_ID"

    @Test
    fun startInitialisesTheSdksAndBillingAndReleasesBillingOnDestroy() {
        // Robolectric creates the application before the test runs, so GameApplication.onCreate
        // has already set up the SDKs checked here.
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is GameApplication)
        assertSame(app, AppContextHolder.application)
        assertTrue(FacebookSdk.isInitialized())
        assertEquals(app.getString(R.string.facebook_app_id), FacebookSdk.getApplicationId())
        assertTrue(AppSettings.afId.isNotEmpty())

        val controller = launchGame()
        var answered = false
        GooglePayHelper.queryProducts { answered = true }
        // waitFor idles the main looper until the callback has run.
        waitFor("the billing client's answer") { answered }

        controller.destroy()
        answered = false
        GooglePayHelper.queryProducts { answered = true }
        // After destroy has released billing, the call must not have answered by the time it
        // returns.
        assertFalse(answered)
    }

    @Test
    fun gameLoadsAndStoresThePlayUrlThatTheConfigServerAnswers() {
        val server = ConfigServerStub("https://play.example/game").start()
        // Kept so finally can restore it; security providers are JVM-wide, and later tests would
        // otherwise run without BC.
        val bouncyCastle = Security.getProvider("BC")
        Security.removeProvider("BC") // as on Android 9 and later, where apps get no AES from "BC"
        ReflectionHelpers.setStaticField(AesCipher::class.java, "cipher", null) // as in a new process
        try {
            // No stored URL, so the page loaded must come from the server's answer.
            AppSettings.protocolUrl = ""
            val activity = launchGame(server.baseUrl).get()
            waitFor("the play URL") { shadowOf(activity.gameWebView).lastLoadedUrl == "https://play.example/game" }
            assertEquals("https://play.example/game", AppSettings.protocolUrl)
            // Views 1 and 2 are the logo and the progress bar, both hidden once the page has
            // loaded.
            assertEquals(View.GONE, activity.gameView(1).visibility)
            assertEquals(View.GONE, activity.gameView(2).visibility)
        } finally {
            server.stop()
            Security.addProvider(bouncyCastle)
        }
    }

    @Test
    fun storedUrlLoadsAtOnceAndWithoutAnAnswerTheDefaultPageLoads() {
        // Port 0 picks a free loopback port; nothing ever accepts on it, so the app's request gets
        // no answer while the socket stays open.
        ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { silent ->
            AppSettings.protocolUrl = "https://play.example/stored"
            val activity = launchGame("http://127.0.0.1:${silent.localPort}/").get()
            waitFor("the stored URL") { shadowOf(activity.gameWebView).lastLoadedUrl == "https://play.example/stored" }
            assertEquals(View.GONE, activity.gameView(1).visibility)
            // Closing the socket makes the pending request fail, so the screen falls back to the
            // default page and clears the stored URL.
            silent.close()
            waitFor("the default page") { shadowOf(activity.gameWebView).lastLoadedUrl == defaultPage }
            assertEquals("", AppSettings.protocolUrl)
        }
    }

    @Test
    fun receiptOnTheEventFlowReachesThePageOfTheLiveScreenOnly() {
        val controller = launchGame()
        val activity = controller.get()
        val receipt = GoogleBillingReceiptReqBean("{}", "sign", "order-1").toJsonString()
        // A subscriber count above zero shows the screen has started collecting; an earlier emit
        // could go unseen.
        waitFor("the page's collector") { PayConfig.eventFlow.subscriptionCount.value > 0 }
        // Emitted off the main thread; the page receives it as a googleVerify call carrying the
        // receipt JSON.
        GlobalScope.launch(Dispatchers.IO) { PayConfig.eventFlow.emit(receipt) }
        waitFor("googleVerify") { activity.lastScript() == "javascript:googleVerify($receipt)" }

        controller.destroy() // as on rotation: the screen is built again
        val recreated = launchGame().get()
        val next = GoogleBillingReceiptReqBean("{}", "sign", "order-2").toJsonString()
        GlobalScope.launch(Dispatchers.IO) { PayConfig.eventFlow.emit(next) }
        waitFor("googleVerify on the new screen") { recreated.lastScript() == "javascript:googleVerify($next)" }
        // The destroyed screen's page still shows only the first receipt, so the flow no longer
        // drives it.
        assertEquals("javascript:googleVerify($receipt)", activity.lastScript())
    }

    @Test
    fun fileChooserHandsTheAlbumPickTheCameraPictureOrNullToThePage() {
        val activity = launchGame().get()
        val webView = activity.gameWebView
        val received = mutableListOf<Array<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { received.add(it) }
        // Reset first so that getLatestAlertDialog returns this chooser's dialog and not an
        // earlier one.
        fun openChooser(): AlertDialog {
            ShadowAlertDialog.reset()
            shadowOf(webView).webChromeClient!!.onShowFileChooser(webView, callback, null)
            waitFor("the dialog") { ShadowAlertDialog.getLatestAlertDialog() != null }
            return ShadowAlertDialog.getLatestAlertDialog()
        }

        val dialog = openChooser()
        assertEquals(listOf("album", "camera"), shadowOf(dialog).items.map { it.toString() })
        shadowOf(dialog).clickOnItem(0)
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        val picked = Uri.parse("content://media/external/images/media/7")
        // The picked Uri comes back to the page's callback as a one-element array.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(listOf(picked), received.single()!!.toList())

        shadowOf(openChooser()).clickOnItem(1)
        val capture = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // There is no data intent: the picture's Uri is the EXTRA_OUTPUT that the app put on the
        // capture intent.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null)
        assertEquals(listOf(capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)), received[1]!!.toList())

        // Cancelling the dialog hands null to the page, so its callback is answered every time.
        openChooser().cancel()
        waitFor("the cancel") { received.size == 3 }
        assertNull(received[2])
    }
}
