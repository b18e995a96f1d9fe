/*
 * Shows a short bind or unbind explanation for a third-party account type, with one OK button. OK
 * returns both intent extras to the caller and closes the screen. Leaving by back gives the caller
 * the platform's default RESULT_CANCELED.
 */
package com.torrora.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/** Explains binding or unbinding ("type") an openType account; OK answers RESULT_OK with both. */
class ThirdBindHelpActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val type = intent.getStringExtra("type")
        val openType = intent.getStringExtra("openType")
        val help = TextView(this)
        // Only the exact "unbind" picks the unbind text; any other type, null included, shows the
        // bind text.
        help.text = if ("unbind" == type) {
            "Unbind your $openType account: it will no longer log in to this game account."
        } else {
            "Bind your $openType account: it will log in to this game account from then on."
        }
        val ok = Button(this)
        ok.text = "OK"
        ok.setOnClickListener {
            setResult(RESULT_OK, Intent().putExtra("type", type).putExtra("openType", openType))
            finish()
        }
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(help)
        layout.addView(ok)
        setContentView(layout)
    }
}
