/*
 * Hosts a web game in a WebView that the class builds and lays out itself, and lets the page pick
 * images from the gallery or camera. initView builds the views, wires the bridges and chooser,
 * then starts loading, while registerLaunchers creates the picker launchers that the chooser
 * dialog fires. The WebView's tag holds the page's pending file callback, and every result path
 * answers through it. Which URL is shown is settled at startup by a stored URL, an encrypted
 * server request and a default page. Payment events from PayConfig are forwarded into the page's
 * googleVerify function.
 */
package okgo.webview

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.lifecycleScope
import com.fennoren.ais.config.PayConfig
import com.fennoren.ais.util.GoodsPurchaseBridge
import com.fennoren.ais.util.JsBridge
import com.fennoren.ais.util.WebViewConfigurator
import com.fennoren.module.R
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import okgo.api.AesCipher
import okgo.api.ApiClient
import okgo.api.ApiService
import okgo.auth.GooglePayHelper
import okgo.bean.AppActivationBean
import org.json.JSONObject
import app.settings.AppSettings

class WebGameView {

    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar
    private lateinit var logoIv: ImageView
    /**
     * Stay null until registerLaunchers runs; the chooser's "?.launch" calls then do nothing.
     */
    private var galleryLauncher: ActivityResultLauncher<String>? = null
    private var cameraLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * The MediaStore entry that the camera writes into, kept so the result handler can deliver it
     * or delete it.
     */
    private var cameraImageUri: Uri? = null
    private var dialog:androidx.appcompat.app.AlertDialog?=null

    /**
     * The order matters: setupWebView and observeConfig use the views that buildLayout creates.
     */
    fun initView(activity: AppCompatActivity) {
        buildLayout(activity)
        setupWebView(activity)
        observeConfig(activity)
    }

    /**
     * Registration has to happen before the activity is started, as the Activity Result API
     * requires.
     */
    fun registerLaunchers(activity: AppCompatActivity) {
        galleryLauncher = activity.registerForActivityResult(
            ActivityResultContracts.GetContent()
        ) { uri: Uri? -> deliverPickedImage(uri) }

        cameraLauncher = activity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult -> handleCameraResult(result) }
    }

    private fun buildLayout(activity: AppCompatActivity) {
        val constraintLayout = ConstraintLayout(activity).also {
            it.id = View.generateViewId()
        }

        progressBar = ProgressBar(activity).also {
            it.id = View.generateViewId()
            it.visibility = View.VISIBLE
        }

        webView = WebView(activity).also {
            it.id = View.generateViewId()
        }

        logoIv = ImageView(activity).also {
            it.id = View.generateViewId()
            it.setImageResource(R.mipmap.ic_launch_logo)
            // Converts 40 dp to pixels with rounding: at density 2.75 this is 110.5, which becomes
            // 110 px.
            val horizontalPadding = (activity.resources.displayMetrics.density * 40 + 0.5f).toInt()
            it.setPadding(horizontalPadding, 0, horizontalPadding, 0)
        }

        webView.setBackgroundColor(Color.BLACK)
        // Children added later are drawn on top, so the WebView is at the bottom and the progress
        // bar sits over the logo.
        constraintLayout.addView(webView)
        constraintLayout.addView(logoIv)
        constraintLayout.addView(progressBar)

        val constraintSet = ConstraintSet()
        // Cloning copies the children just added, so the connections below apply to views the set
        // already knows.
        constraintSet.clone(constraintLayout)

        // Fill parent
        constraintSet.connect(webView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        constraintSet.connect(webView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        constraintSet.connect(webView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        constraintSet.connect(webView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        constraintSet.constrainWidth(webView.id, ConstraintSet.MATCH_CONSTRAINT)
        constraintSet.constrainHeight(webView.id, ConstraintSet.MATCH_CONSTRAINT)

        // Progress bar centered in parent
        constraintSet.connect(progressBar.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        constraintSet.connect(progressBar.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        constraintSet.connect(progressBar.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        constraintSet.connect(progressBar.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)

        // Logo centered in parent
        constraintSet.connect(logoIv.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        constraintSet.connect(logoIv.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        constraintSet.connect(logoIv.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        constraintSet.connect(logoIv.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)

        constraintSet.applyTo(constraintLayout)
        activity.setContentView(constraintLayout)
    }

    private fun setupWebView(activity: AppCompatActivity) {
        WebViewConfigurator.configure(webView)
        // Exposes two native objects to page scripts under the names "Android" and "LayaBridge".
        webView.addJavascriptInterface(JsBridge(webView), "Android")
        webView.addJavascriptInterface(GoodsPurchaseBridge(activity), "LayaBridge")

        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Keeps the page's callback where the gallery and camera handlers can reach it
                // later.
                webView.tag = filePathCallback
                MainScope().launch {
                    AlertDialog.Builder(webView.context).apply {
                        setTitle("Please select an action")
                        val options = arrayOf<CharSequence>("album","camera")
                        // Backing out of the dialog still answers the callback with null, which
                        // leaves the page ready for another chooser request.
                        setOnCancelListener { filePathCallback?.onReceiveValue(null) }
                        setItems(options) { _, index ->
                            if (index == 0) {
                                galleryLauncher?.launch("image/*")
                            } else {
                                val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                // The URI may be null if the insert fails, and it is passed to the
                                // camera as the output target unchanged.
                                cameraImageUri = insertImageUri(webView.context)
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
                                cameraLauncher?.launch(cameraIntent)
                            }
                        }
                        show()
                    }
                }
                // Returning true tells the WebView this code now owns the callback and will answer
                // it.
                return true
            }
        }
    }

    private fun insertImageUri(context: Context): Uri? {
        val timeStamp = System.currentTimeMillis()
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_${timeStamp}.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        }
        // Returns the content URI of a new, empty image row named after the millisecond timestamp.
        return context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    }

    private fun observeConfig(activity: AppCompatActivity) {
        // Runs the device setup and URL lookup off the main thread; fetchPlayUrl switches back to
        // the main thread for any view work.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            GooglePayHelper.storeDeviceId(activity)
            // The instance id arrives asynchronously, so onAnalyticsTask may run before or after
            // fetchPlayUrl.
            FirebaseAnalytics.getInstance(activity).appInstanceId
                .addOnCompleteListener { onAnalyticsTask(it) }
            ApiClient.initDeviceInfo()
            fetchPlayUrl()
        }
        // Runs on the main thread until the activity's lifecycle ends, so evaluateJavascript is
        // called from the UI thread.
        activity.lifecycleScope.launch {
            PayConfig.eventFlow.collect {
                // Each event is spliced into the script as raw text, so it has to be a valid
                // JavaScript expression such as JSON.
                webView.evaluateJavascript("javascript:googleVerify($it)") { onJsResult(it) }
            }
        }
    }

    private fun onAnalyticsTask(task: Task<String?>) {
        // Device info is initialised again here so that it picks up the Firebase id once it
        // exists.
        if (task.isSuccessful) with(AppSettings) { firebaseId = task.result ?: "" }
        ApiClient.initDeviceInfo()
    }

    private fun onJsResult(s: String) {}

    // Shows the stored play URL at once, then asks the server for the current one;
    // without an answer the default game page is loaded.
    private suspend fun fetchPlayUrl() {
        if (AppSettings.protocolUrl.isNotEmpty()) {
            MainScope().launch {
                progressBar.visibility = View.GONE
                logoIv.visibility = View.GONE
                webView.loadUrl(AppSettings.protocolUrl)
            }
        }
        var ul = ""
        try {
            // The request body is the activation bean as JSON, encrypted and then Base64 encoded
            // without line breaks; the path is built the same way from a fixed encoded value.
            val response = ApiClient.createService(ApiService::class.java).postPayload(
                body = Base64.encodeToString(AesCipher.encrypt(Gson().toJson(AppActivationBean()).toByteArray()), Base64.NO_WRAP),
                secretKey = AesCipher.defaultKey,
                path = Base64.encodeToString(AesCipher.encrypt(Base64.decode("c2gvY2Y=".toByteArray(), Base64.DEFAULT)), Base64.NO_WRAP)
            )
            // Any failure here, including a null decrypt result, a bad Base64 or bad JSON, is
            // caught below and leaves ul empty.
            val json = JSONObject(String(AesCipher.decrypt(Base64.decode(response, Base64.DEFAULT))!!))
            Log.e("yunxing","it::"+json)
            val data = json.optJSONObject("data")
            ul = data?.optString("ul") ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // For example, with "A" stored, a reply of "A" only hides the loaders, a reply of "B"
        // stores and loads B, and no reply falls through to the default page.
        if (ul.isNotEmpty()) {
            MainScope().launch {
                if (AppSettings.protocolUrl != ul) {
                    AppSettings.protocolUrl = ul
                    webView.loadUrl(AppSettings.protocolUrl)
                }
                progressBar.visibility = View.GONE
                logoIv.visibility = View.GONE
            }
        } else {
            // This replaces a stored URL that was already showing.
            loadGamePage()
        }
    }

    private fun loadGamePage() {
        // Clearing the stored URL means the next start does not show it before the server answers.
        with(AppSettings) { protocolUrl = "" }
        MainScope().launch {
            webView.loadUrl("https://h5.gameportal.example/play?game_id=YOUR_GAME_ID")
            progressBar.visibility = View.GONE
            logoIv.visibility = View.GONE
        }
    }

    /**
     * Any result other than OK counts as a cancel.
     */
    private fun handleCameraResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            deliverCameraUri()
        } else {
            // Removes the empty MediaStore row made for the capture, so no blank image entry is
            // left behind.
            cameraImageUri?.let { webView.context.contentResolver.delete(it, null, null) }
            (webView.tag as? ValueCallback<Array<Uri>>)?.onReceiveValue(null)
        }
    }

    /**
     * Hands the page the URI the camera wrote into, through the callback stored in the WebView
     * tag.
     */
    private fun deliverCameraUri() {
        (webView.tag as? ValueCallback<Array<Uri>>)?.onReceiveValue(arrayOf(cameraImageUri!!))
    }

    private fun deliverPickedImage(uri: Uri?) {
        // A null URI means the user left the picker, and it is passed on as null so the page's
        // request still gets an answer.
        if (uri != null) sendFilePaths(arrayOf(uri)) else sendFilePaths(null)
    }

    /**
     * Every chooser outcome ends here or in the camera handlers, all reading the same tag; if the
     * tag is not a callback, nothing is sent.
     */
    private fun sendFilePaths(uris: Array<Uri>?) {
        (webView.tag as? ValueCallback<Array<Uri>>)?.onReceiveValue(uris)
    }

    fun setDialog(dialog: androidx.appcompat.app.AlertDialog) {
        this.dialog=dialog
    }
}
