/*
 * Apple sign-in. login starts SignInActivity with a result lambda that feeds the shared result
 * handling.
 */
package com.torrora.android.sdk.thirdlogin

import android.app.Activity
import stub.SignInActivity

/** Apple's sign-in answers by a callback of its own, not through onActivityResult. */
class AppleLogin : ThirdPartySignIn("apple", 0) {
    fun init(callback: LoginCallback) {
        this.callback = callback
    }

    override fun login(activity: Activity) {
        // No request code is passed here; the lambda delivers the result directly to
        // onSignInResult.
        SignInActivity.start(activity, KEY_ID, KEY_TOKEN) { resultCode, data -> onSignInResult(resultCode, data) }
    }
}
