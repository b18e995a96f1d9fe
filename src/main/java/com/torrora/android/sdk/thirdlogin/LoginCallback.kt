/*
 * For each sign-in result, ThirdPartySignIn calls exactly one of these methods.
 */
package com.torrora.android.sdk.thirdlogin

/** What a third-party sign-in reports to the login screen. */
interface LoginCallback {
    fun onCredentials(accountType: String, accountID: String, email: String, token: String, openId: String)
    fun onError(error: String)
    fun onLoginCancel()
}
