/*
 * Starts a provider's SignInActivity for a result and turns the returned id and token into
 * LoginCallback calls. Results reach onActivityResult from the host and are matched on
 * requestCode. Subclasses that receive no activity result call onSignInResult themselves. Each
 * subclass's init must set callback first, because a null callback silently drops every outcome.
 */
package com.torrora.android.sdk.thirdlogin

import android.app.Activity
import android.content.Intent
import stub.SignInActivity

/**
 * A provider whose sign-in answers with an id and a token: the answer becomes credentials of
 * accountType, a back-out becomes onLoginCancel, anything else onError.
 */
abstract class ThirdPartySignIn(private val accountType: String, private val requestCode: Int) {

    protected var callback: LoginCallback? = null

    open fun login(activity: Activity) {
        SignInActivity.start(activity, requestCode, KEY_ID, KEY_TOKEN)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Several providers can share one forwarded result stream, so a result with another
        // request code is ignored.
        if (requestCode == this.requestCode) {
            onSignInResult(resultCode, data)
        }
    }

    protected fun onSignInResult(resultCode: Int, data: Intent?) {
        val id = data?.getStringExtra(KEY_ID)
        val token = data?.getStringExtra(KEY_TOKEN)
        // Cancel is checked first, so it wins even when the result carries data.
        if (resultCode == Activity.RESULT_CANCELED) {
            callback?.onLoginCancel()
        } else if (resultCode == Activity.RESULT_OK && id != null && token != null) {
            // The id fills both accountID and openId. Email is empty because this result carries
            // none.
            callback?.onCredentials(accountType, id, "", token, id)
        } else {
            // RESULT_OK without both an id and a token also lands here. With no "error" extra the
            // message reads, for example, "google sign-in failed".
            callback?.onError(data?.getStringExtra("error") ?: "$accountType sign-in failed")
        }
    }

    companion object {
        const val KEY_ID = "id"
        const val KEY_TOKEN = "token"
    }
}
