/*
 * Robolectric tests of the bridge the game page calls as "Android". Each test calls a JsBridge
 * method directly, as the page would, then checks what it returns, the activity it starts, the
 * clipboard, gallery or toast it uses, or the javascript it evaluates back into the WebView.
 */
package com.fennoren.ais

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.fennoren.ais.activity.SupportGameWebActivity
import com.fennoren.ais.util.JsBridge
import com.fennoren.module.R
import okgo.api.ApiClient
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class JsBridgeTest {

    /**
     * JUnit makes a new instance for each test, so every test gets a freshly launched screen.
     */
    private val activity = launchGame().get()
    private val bridge = shadowOf(activity.gameWebView).getJavascriptInterface("Android") as JsBridge

    private fun deviceInfo(): String {
        // The device info is filled in some time after launch; wait until it is there.
        waitFor("the device info") { ApiClient.getDeviceInfoJson().isNotEmpty() }
        return ApiClient.getDeviceInfoJson()
    }

    @Test
    fun initializeInfoGivesTheDeviceInfoAsHeader() {
        bridge.setAccount("")
        val info = JSONObject(bridge.InitializeInfo(""))
        assertEquals(deviceInfo(), info.getString("header"))
        // package_id is the application id.
        assertEquals("com.fennoren.module", JSONObject(info.getString("header")).getString("package_id"))
        assertEquals(0, info.getJSONArray("accountList").length())
    }

    @Test
    fun setAccountSavesTheListThatInitializeInfoReturns() {
        bridge.setAccount("""[{"account":"ann","password":"p1"},{"account":"bob","password":"p2"}]""")
        val accounts = JSONObject(bridge.InitializeInfo("")).getJSONArray("accountList")
        assertEquals(2, accounts.length())
        // Order is kept: the second account saved is the second one returned.
        assertEquals("bob", accounts.getJSONObject(1).getString("account"))
        assertEquals("p2", accounts.getJSONObject(1).getString("password"))

        // An object instead of an array leaves the list empty.
        bridge.setAccount("""{"account":"ann"}""")
        assertEquals(0, JSONObject(bridge.InitializeInfo("")).getJSONArray("accountList").length())
    }

    @Test
    fun screenShotSavesAJpegInTheGallery() {
        // Marked as mounted, as on a device with usable shared storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val resolver = shadowOf(activity.contentResolver)
        val saved = ByteArrayOutputStream() // Robolectric numbers the entries it inserts from 1
        // The first insert into the images table gets id 1, so the bytes the bridge writes there
        // collect in saved.
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved)
        // Robolectric's WebView has no renderer and never takes a frame: give it the screen's.
        ReflectionHelpers.setField(activity.gameWebView, "mRight", 320)
        // With left and top at 0, this makes the view 320 by 470 pixels.
        ReflectionHelpers.setField(activity.gameWebView, "mBottom", 470)
        bridge.screenShot("")
        assertEquals("image/jpeg", resolver.insertStatements.single().contentValues.getAsString(MediaStore.Images.Media.MIME_TYPE))
        // Every JPEG starts with the bytes FF D8.
        assertEquals(listOf(0xFF, 0xD8), saved.toByteArray().take(2).map { it.toInt() and 0xFF })
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() != null }
        // The toast confirms the save with the saved_album string.
        assertEquals(activity.getString(R.string.saved_album), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun jumpLocalBrowserOpensTheUrlInTheBrowser() {
        // The URL arrives JSON-quoted; the intent carries it without the quotes.
        bridge.jumpLocalBrowser("\"https://site.example/news\"")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://site.example/news"), intent.data)
    }

    @Test
    fun jumpAppWebViewUrlOpensTheSupportPage() {
        bridge.jumpAppWebViewUrl("\"https://support.example/help\"")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SupportGameWebActivity::class.java.name, intent.component!!.className)
        // The URL reaches the support screen as the KEY_URL extra, again without quotes.
        assertEquals("https://support.example/help", intent.getStringExtra("KEY_URL"))
    }

    @Test
    fun getCopyTextNativeGivesTheClipboardTextOrNothing() {
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("code", "GIFT-2026"))
        assertEquals("GIFT-2026", bridge.getCopyTextNative(""))
        clipboard.clearPrimaryClip()
        // An empty clipboard gives an empty string, not null.
        assertEquals("", bridge.getCopyTextNative(""))
    }

    @Test
    fun startFacebookAuthAnswersACancelledLoginWithOnCancel() {
        bridge.startFacebookAuth("")
        val login = shadowOf(activity).nextStartedActivityForResult
        // Facebook's login activity is started for a result; receiveResult sends the cancel back
        // through MainActivity.onActivityResult.
        assertEquals("com.facebook.FacebookActivity", login.intent.component!!.className)
        assertEquals(64206, login.requestCode)
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null)
        // The page learns of the cancel through window.getFacebookAuth.
        waitFor("getFacebookAuth") { activity.lastScript() == "javascript:window.getFacebookAuth('onCancel')" }
    }

    @Test
    fun appInitializationReportsTheDeviceInfo() {
        val info = deviceInfo()
        bridge.appInitialization("")
        // The same device info goes to the page through window.actReport, inside single quotes.
        waitFor("actReport") { activity.lastScript() == "javascript:window.actReport('$info')" }
    }
}
