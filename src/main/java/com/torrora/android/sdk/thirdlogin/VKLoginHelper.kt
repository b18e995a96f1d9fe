/*
 * Starts the VK sign-in activity from a static helper that keeps no state.
 */
package com.torrora.android.sdk.thirdlogin

import android.app.Activity
import stub.SignInActivity

/** Starts the VK sign-in; it answers request code 20231211 with the long "uid" and "token". */
object VKLoginHelper {
    fun launch(activity: Activity) {
        SignInActivity.start(activity, 20231211, "uid", "token", longId = true)
    }
}
