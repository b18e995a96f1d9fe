/*
 * Shows the user from SdkContext in a single TextView built in code, with no layout file.
 */
package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.torrora.android.sdk.core.SdkContext

/** The user center: shows who is logged in. */
class UserCenterActivity : Activity() {

    companion object Launcher {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, UserCenterActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val user = SdkContext.getUserData()
        val view = TextView(this)
        // For example, username "player1" with uid "42" shows as "player1 (uid 42)". With no user,
        // the text is "Not logged in".
        view.text = if (user == null) "Not logged in" else "${user.username} (uid ${user.uid})"
        setContentView(view)
    }
}
