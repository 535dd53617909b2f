/*
 * Tests of the support page screen: it is started with a URL in the KEY_URL extra and shows it in
 * a WebView under a title bar that follows the page title. It closes from the back arrow and
 * handles redirects that arrive as new intents.
 */
package com.fennoren.ais.activity

import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.fennoren.ais.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SupportGameWebActivityTest {

    /**
     * setup runs the screen through create, start and resume with the URL extra, the same way
     * jumpAppWebViewUrl passes it.
     */
    private val controller = Robolectric.buildActivity(
        SupportGameWebActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), SupportGameWebActivity::class.java)
            .putExtra("KEY_URL", "https://support.example/ticket")
    ).setup()
    private val activity = controller.get()
    /**
     * The layout's root holds the title, the back arrow and the WebView, in that order.
     */
    private val bar = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
    private val title = bar.getChildAt(0) as TextView
    private val back = bar.getChildAt(1) as ImageView
    private val webView = bar.getChildAt(2) as WebView

    @Test
    fun showsTheUrlWithThePageTitle() {
        assertEquals("https://support.example/ticket", shadowOf(webView).lastLoadedUrl)
        // The WebChromeClient's title callback sets the title text.
        shadowOf(webView).webChromeClient!!.onReceivedTitle(webView, "Help desk")
        assertEquals("Help desk", title.text.toString())
    }

    @Test
    fun redirectWithAStatusShowsItAndCloses() {
        // A redirect without a status leaves the page open.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("fennorengame://pay")))
        assertFalse(activity.isFinishing)
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("fennorengame://pay?status=success")))
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() != null }
        // The status value itself is the toast text, and then the screen finishes.
        assertEquals("success", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backArrowClosesThePage() {
        back.performClick()
        assertTrue(activity.isFinishing)
    }
}
