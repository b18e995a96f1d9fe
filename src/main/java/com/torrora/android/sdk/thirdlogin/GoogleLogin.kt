/*
 * Google sign-in on request code 9001. init sets the callback that results are reported to.
 */
package com.torrora.android.sdk.thirdlogin

import android.app.Activity

class GoogleLogin : ThirdPartySignIn("google", 9001) {
    fun init(activity: Activity, callback: LoginCallback) {
        this.callback = callback
    }
}
