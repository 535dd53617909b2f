/*
 * Shows a web page in a screen built entirely in code: a title bar whose text follows the page's
 * reported title, a back arrow that closes the screen, and a WebView filling the rest. The start
 * helper puts the address in the "KEY_URL" extra, and buildLayout reads that extra when it loads
 * the page. onCreate builds the layout first and then passes the launching intent to handleIntent.
 * onNewIntent repeats only handleIntent, so an intent whose data has a query shows a status toast
 * and finishes the screen without reloading the page.
 */
package com.fennoren.ais.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.fennoren.ais.extension.showToast
import com.fennoren.ais.util.WebViewConfigurator
import com.fennoren.module.R

class SupportGameWebActivity : AppCompatActivity() {

    companion object {

        /**
         * The url is stored under "KEY_URL", the same key buildLayout reads back.
         */
        fun start(context: Context, url: String) {
            val intent = Intent(
                context,
                SupportGameWebActivity::class.java
            )
            intent.putExtra("KEY_URL", url)
            context.startActivity(intent)
        }
    }

    /**
     * Finishes the activity whichever ImageView it is called on; the receiver only scopes the call
     * to the back arrow's click listener.
     */
    private fun ImageView.onBackClicked() {
        finish()
    }

    // A redirect carrying a query reports its status and closes the page.
    private fun handleIntent(intent: Intent?) {
        // A null intent, null data or missing query all become an empty string, so none of the
        // checks below fires and the screen stays open.
        val queryParameter = intent?.data?.query ?: ""
        // The checks are plain substring tests. A query "status=success&x=1" shows "success" and
        // then finishes, and a query holding both values shows both toasts.
        if (queryParameter.contains("status=success")) {
            showToast("success")
        }
        if (queryParameter.contains("status=fail")) {
            showToast("fail")
        }
        // Any non-empty query closes the screen, even one holding neither status.
        if (queryParameter.isNotEmpty()) {
            finish()
        }
    }

    private fun buildLayout() {
        val constraintLayout = ConstraintLayout(this)
        // ConstraintSet links views only by id, so each view gets a generated id before it is
        // constrained.
        constraintLayout.id = View.generateViewId()
        constraintLayout.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        val textViewTitle = TextView(this)
        textViewTitle.id = View.generateViewId()
        textViewTitle.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        // With scaledDensity 2 this gives 2 * 6 + 0.5 = 12.5 pixels.
        textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.displayMetrics.scaledDensity * 6 + 0.5f)
        textViewTitle.setTextColor(android.graphics.Color.WHITE)
        // The Long ARGB value is converted to Int so its bits match the signed colour Int that
        // Android expects.
        textViewTitle.setBackgroundColor(0xFF303030.toInt())
        textViewTitle.gravity = android.view.Gravity.CENTER
        // Gives 12 dp of vertical padding. At density 2 this is 12 * 2 + 0.5 = 24.5, truncated to
        // 24 px.
        textViewTitle.setPadding(
            0,
            (resources.displayMetrics.density * 12 + 0.5f).toInt(),
            0,
            (resources.displayMetrics.density * 12 + 0.5f).toInt()
        )
        val imageViewBack = ImageView(this)
        imageViewBack.id = View.generateViewId()
        // A MATCH_CONSTRAINT height together with top and bottom constraints on the title makes the
        // back icon as tall as the title bar.
        imageViewBack.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        )
        imageViewBack.setImageResource(R.mipmap.ic_arrow_left)
        // Gives 20 dp of padding on each side, 40 px at density 2, which widens the arrow's
        // tappable area.
        imageViewBack.setPadding(
            (resources.displayMetrics.density * 20 + 0.5f).toInt(),
            0,
            (resources.displayMetrics.density * 20 + 0.5f).toInt(),
            0
        )
        val webView = WebView(this)
        webView.id = View.generateViewId()
        // A MATCH_CONSTRAINT height lets the constraints set the height, from the title's bottom to
        // the parent's bottom.
        webView.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        )
        // The views are added before the clone, so the ConstraintSet picks up their ids and layout
        // params.
        constraintLayout.addView(textViewTitle)
        constraintLayout.addView(imageViewBack)
        constraintLayout.addView(webView)
        val constraintSet = ConstraintSet()
        // The clone copies the current constraints. The connect calls below add to them, and
        // applyTo writes them back to the layout.
        constraintSet.clone(constraintLayout)
        constraintSet.connect(
            textViewTitle.id,
            ConstraintSet.START,
            ConstraintSet.PARENT_ID,
            ConstraintSet.START
        )
        constraintSet.connect(
            textViewTitle.id,
            ConstraintSet.END,
            ConstraintSet.PARENT_ID,
            ConstraintSet.END
        )
        constraintSet.connect(
            textViewTitle.id,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP
        )
        constraintSet.connect(
            imageViewBack.id,
            ConstraintSet.START,
            ConstraintSet.PARENT_ID,
            ConstraintSet.START
        )
        constraintSet.connect(imageViewBack.id, ConstraintSet.TOP, textViewTitle.id, ConstraintSet.TOP)
        constraintSet.connect(
            imageViewBack.id,
            ConstraintSet.BOTTOM,
            textViewTitle.id,
            ConstraintSet.BOTTOM
        )
        constraintSet.connect(webView.id, ConstraintSet.TOP, textViewTitle.id, ConstraintSet.BOTTOM)
        constraintSet.connect(
            webView.id,
            ConstraintSet.START,
            ConstraintSet.PARENT_ID,
            ConstraintSet.START
        )
        constraintSet.connect(
            webView.id,
            ConstraintSet.END,
            ConstraintSet.PARENT_ID,
            ConstraintSet.END
        )
        constraintSet.connect(
            webView.id,
            ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM
        )
        constraintSet.applyTo(constraintLayout)
        setContentView(constraintLayout)
        // The WebView is configured before loadUrl, so its settings are in place for the first
        // load.
        WebViewConfigurator.configure(webView)
        val url = intent.getStringExtra("KEY_URL")
        // A missing extra loads an empty string rather than passing null.
        webView.loadUrl(url ?: "")
        webView.webChromeClient = object : WebChromeClient() {
            // Each title the page reports replaces the title bar text, and a null title clears it.
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                textViewTitle.text = title ?: ""
            }
        }
        imageViewBack.setOnClickListener {
            imageViewBack.onBackClicked()
        }
    }

    /**
     * The layout is built before the intent is checked, so a launch whose data carries a query
     * finishes right after the page starts loading.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        buildLayout()
        handleIntent(intent)
    }

    /**
     * getIntent is not replaced here, so buildLayout's url still comes from the original launch.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }
}
