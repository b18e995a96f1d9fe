// Stand-in for TikTok's login helper (outside code, not rebuilt): it opens the plain sign-in
// stand-in, which answers request code 20240118 with Access_Token and Code_Verifier.
package com.sdk

import android.app.Activity
import stub.SignInActivity

object TikTokLoginHelper {
    fun launch(activity: Activity) {
        SignInActivity.start(activity, 20240118, "Code_Verifier", "Access_Token")
    }
}
