/*
 * Runs ResetPasswordFragment inside ResetHost, whose ThirdLoginCallback calls go to a recorder
 * held in hostCallback. openReset() adds the fragment for phone 5550001 and keeps the resend
 * TextView. advance() moves the main looper clock so the resend countdown can be stepped exactly.
 * The tests cover the countdown and how resend looks while disabled and enabled, the check that
 * submit needs both fields, and that exit, back and stop end the countdown. DEPRECATION is
 * suppressed for the platform fragmentManager.
 */
@file:Suppress("DEPRECATION")

package com.torrora.android.sdk.login.fragment

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkTest
import com.torrora.android.sdk.login.ThirdLoginCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** The game's activity that hosts the reset screen. */
class ResetHost : Activity(), ThirdLoginCallback by ResetPasswordFragmentTest.hostCallback

class ResetPasswordFragmentTest : SdkTest() {
    companion object {
        /**
         * Kotlin evaluates the expression in ResetHost's delegation `by` clause when the activity
         * is constructed, so this must be assigned before buildActivity, as openReset does.
         */
        lateinit var hostCallback: ThirdLoginCallback
    }

    private lateinit var fragment: ResetPasswordFragment
    private lateinit var resend: TextView

    private fun openReset(): ActivityController<ResetHost> {
        hostCallback = recorder()
        val controller = Robolectric.buildActivity(ResetHost::class.java).setup()
        fragment = ResetPasswordFragment()
        fragment.setPhoneNumber("5550001")
        // commitNow attaches the fragment at once, so its views exist for the lookup on the next
        // line.
        controller.get().fragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        resend = controller.get().view(R.id.tv_code_resend) as TextView
        return controller
    }

    /**
     * idleFor runs the main looper tasks that fall due within millis; advance(0) runs only the
     * tasks already due.
     */
    private fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Parses countdown text such as "59s". It throws once the text reads "Resend".
     */
    private fun secondsShown() = resend.text.toString().removeSuffix("s").toInt()

    private fun assertResendEnabled() {
        assertEquals("Resend", resend.text.toString())
        assertTrue(resend.isClickable)
        assertTrue(resend.background is StateListDrawable)
    }

    @Test
    fun resendCountsDownThenAsksTheHostAgain() {
        openReset()
        advance(0)
        val start = secondsShown()
        // Either 59 or 60 is accepted, since the first value shown may already have ticked.
        assertTrue(start in 59..60)
        assertFalse(resend.isClickable)
        assertTrue(resend.background is BitmapDrawable)
        advance(10000)
        // For example, 60 shown at the start becomes 50 after 10000 ms.
        assertEquals(start - 10, secondsShown())
        // 10 s plus 50 s makes the full 60 s, so the countdown has ended.
        advance(50000)
        assertResendEnabled()

        resend.performClick()
        advance(0)
        assertFalse(resend.isClickable)
        assertTrue(secondsShown() in 59..60)
        // The click asks the host for a new code for the same phone, and the countdown restarts.
        assertEquals(listOf("sendVerifyCode(5550001,4)"), calls)
    }

    @Test
    fun submitNeedsBothFields() {
        val activity = openReset().get()
        activity.view(R.id.tv_submit).performClick()
        (activity.view(R.id.et_country_code) as EditText).setText("1")
        activity.view(R.id.tv_submit).performClick()
        // Nothing is recorded while the verify code is empty, even with the other field filled.
        assertEquals(listOf<String>(), calls)
        (activity.view(R.id.et_verify_code) as EditText).setText("123456")
        activity.view(R.id.tv_submit).performClick()
        assertEquals(listOf("resetPassword(5550001,1,123456)"), calls)
    }

    @Test
    fun exitAndBackCancelAndStopTheCountdown() {
        val activity = openReset().get()
        advance(0)
        activity.view(R.id.ib_exit).performClick()
        // Back reports that it was handled and records a second cancel, as exit did.
        assertTrue(fragment.onBackPressed())
        assertEquals(listOf("onResetCancelled()", "onResetCancelled()"), calls)
        val shown = resend.text.toString()
        // The text stays the same for a full minute, so the countdown was stopped.
        advance(60000)
        assertEquals(shown, resend.text.toString())
    }

    @Test
    fun stoppingTheScreenEnablesResendAtOnce() {
        val controller = openReset()
        advance(1000)
        // Stopping after 1 s turns resend on at once, and nothing restarts the countdown later.
        controller.pause().stop()
        assertResendEnabled()
        advance(60000)
        assertResendEnabled()
    }
}
