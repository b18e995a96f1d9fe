/*
 * Facebook sign-in on request code 64206. init must set the callback before a result arrives.
 */
package com.torrora.android.sdk.thirdlogin

class FacebookLogin : ThirdPartySignIn("facebook", 64206) {
    fun init(callback: LoginCallback) {
        this.callback = callback
    }
}
