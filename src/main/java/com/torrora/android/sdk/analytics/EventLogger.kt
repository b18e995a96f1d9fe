/*
 * Writes each account event as one info line under the QGEvent tag. The public functions only fix
 * the event name and append any open type or message; for example, logThirdPartyFailed("g",
 * "timeout") logs "third_party_failed: g timeout".
 */
package com.torrora.android.sdk.analytics

import android.util.Log

/** Account events; they go to the log, the analytics services being outside the SDK. */
object EventLogger {
    private const val TAG = "QGEvent"

    fun logLoginStart() = log("login_start")
    fun logLoginSuccess() = log("login_success")
    fun logLoginFailed(message: String) = log("login_failed: $message")
    fun logLogoutStart() = log("logout_start")
    fun logLogoutSuccess() = log("logout_success")
    fun logLogoutFailed(message: String) = log("logout_failed: $message")
    fun logThirdPartyStart(openType: String) = log("third_party_start: $openType")
    fun logThirdPartySuccess(openType: String) = log("third_party_success: $openType")
    fun logThirdPartyFailed(openType: String, message: String) = log("third_party_failed: $openType $message")

    private fun log(event: String) {
        Log.i(TAG, event)
    }
}
