/*
 * Starts the SDK from a game screen. onCreate reads the account server address from the launching
 * intent and calls QGSdk.init, passing this activity as the login callback. The anonymous
 * ApiCallback sets answered whether init succeeds or fails. The login callbacks only print the
 * outcome.
 */
package com.torrora.example

import android.app.Activity
import android.os.Bundle
import com.torrora.android.sdk.QGSdk
import com.torrora.android.sdk.api.ApiCallback
import com.torrora.android.sdk.api.ApiError
import com.torrora.android.sdk.login.LoginCallback
import org.json.JSONObject

/** A game's part: it inits the SDK against the account server and hands in its callbacks. */
class ExampleGameActivity : Activity(), LoginCallback {

    /**
     * The test loop reads this to stop waiting; either init outcome sets it.
     */
    var answered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The intent must carry the "server" extra, because !! throws a NullPointerException when
        // it is missing.
        QGSdk.getInstance().init(this, intent.getStringExtra("server")!!, this, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                answered = true
                println("SDK init succeeded; config from the account server: $result")
            }

            override fun onFailed(error: ApiError) {
                answered = true
                println("SDK init failed: ${error.errorId} ${error.message}")
            }
        })
    }

    override fun onLoginSuccess(openId: String, openToken: String, openType: String) = println("logged in: $openId ($openType)")

    override fun onLoginError(errMsg: String, errCode: Int) = println("login failed: $errMsg")

    override fun onLoginCancel() = println("login cancelled")
}
