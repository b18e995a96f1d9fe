/*
 * Process-wide switches for the login buttons, shared by every reader and all false until
 * something sets them.
 */
package com.torrora.android.sdk.http.bean

/** Login switches from the init answer. */
class InitData {
    companion object {
        var showFBLogin = false
        var showGoogleLogin = false
        var showAppleLogin = false
    }
}
