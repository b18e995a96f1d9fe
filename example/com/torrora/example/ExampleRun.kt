/*
 * Drives the example game under Robolectric. It fills the server's config, builds the activity so
 * that onCreate sends init, then pumps the main looper until the activity reports an answer.
 */
package com.torrora.example

import android.content.Intent
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.AccountServer

/** Runs the example game under Robolectric against the stand-in account server. */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    fun run() {
        val server = AccountServer()
        // This is filled before the activity is built, because onCreate sends init straight away.
        server.config.put("showGoogleLogin", true).put("showLogo", true).put("userCenterEnabled", true)
            .put("helpUrl", server.url + "help")
        val game = Robolectric.buildActivity(ExampleGameActivity::class.java, Intent().putExtra("server", server.url))
            .setup().get()
        // ApiClient posts its answer to the main looper, and idle() runs that queued task here.
        // 1000 rounds of 5 ms cap the wait at about five seconds.
        repeat(1000) {
            if (!game.answered) {
                Thread.sleep(5)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        server.stop()
    }
}
