/*
 * Sets up the Facebook SDK and runs a login that reports through a single string callback. initSdk
 * must run first; login registers a callback on the shared CallbackManager and opens the login
 * flow, and the host activity must pass its results to onActivityResult for that callback to fire.
 */
package okgo.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

/**
 * 脸书认证
 */
object FacebookLogin {

    private val callbackManager by lazy { CallbackManager.Factory.create() }

    /**
     * 初始化脸书第三方登录的sdk
     */
    fun initSdk(context: Context, fbAppId: String, fbToken: String) {
        FacebookSdk.setApplicationId(fbAppId)
        FacebookSdk.setClientToken(fbToken)
        FacebookSdk.sdkInitialize(context)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    fun login(activity: Activity, callBack: (String) -> Unit) {
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onCancel() {
                callBack.invoke("onCancel")
            }

            override fun onSuccess(result: LoginResult) {
                // Success passes the access token, while cancel and error pass the literal strings
                // onCancel and onError, so callers tell them apart by value.
                callBack.invoke(result.accessToken.token)
            }

            override fun onError(error: FacebookException) {
                callBack.invoke("onError")
            }
        })
        LoginManager.getInstance().logInWithReadPermissions(activity, listOf("email", "public_profile"))
    }

}
