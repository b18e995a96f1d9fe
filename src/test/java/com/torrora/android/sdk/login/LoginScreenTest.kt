/*
 * Drives HWLoginActivity as a user would: opening it without auto-login, clicking its buttons, and
 * passing SignInActivity's answers back to it. Facebook and Google answers return through
 * startActivityForResult and receiveResult, while Apple's returns through its own callback. Each
 * outcome is checked on the game's recorders and on whether the screen finishes.
 */
package com.torrora.android.sdk.login

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkTest
import com.torrora.android.sdk.api.ApiCallback
import com.torrora.android.sdk.core.SdkContext
import com.torrora.android.sdk.login.api.LoginApi
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.SignInActivity

class LoginScreenTest : SdkTest() {

    private fun openLoginScreen(): HWLoginActivity {
        HWLoginActivity.launch(host, false)
        // autoLogin false keeps a stored user from logging in before the test acts.
        return Robolectric.buildActivity(HWLoginActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    /** Goes through the sign-in stand-in as the user does, with Sign in or with back. */
    private fun signIn(intent: Intent, back: Boolean = false): SignInActivity {
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, intent).setup().get()
        // The first child of SignInActivity's content acts as its sign-in button. Back gives a
        // cancelled result instead.
        if (back) signIn.onBackPressed() else (signIn.view(android.R.id.content) as ViewGroup).getChildAt(0).performClick()
        return signIn
    }

    @Test
    fun guestLoginReachesTheGame() {
        initSdk()
        val screen = openLoginScreen()
        screen.view(R.id.ll_guest).performClick()
        val success = awaitCall("onLoginSuccess")
        val user = SdkContext.getUserData()!!
        assertTrue(user.isGuest())
        // The game hears the new user's uid and token, with guest as the openType.
        assertEquals("onLoginSuccess(${user.uid},${user.token},guest)", success)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun providerSignInsLogInAndABackOutCancels() {
        initSdk("showFBLogin", "showGoogleLogin", "showAppleLogin")
        for ((button, openType) in listOf(R.id.ll_facebook to "facebook", R.id.ll_google to "google")) {
            val screen = openLoginScreen()
            screen.view(button).performClick()
            val started = shadowOf(screen).nextStartedActivityForResult
            // The sign-in's result intent is handed back to the login screen, which forwards it
            // through onActivityResult to the provider that matches the request code.
            shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(signIn(started.intent)).resultIntent)
            assertTrue(awaitCall("onLoginSuccess").endsWith(",$openType)"))
            assertTrue(screen.isFinishing)
            calls.clear()
        }
        openLoginScreen().view(R.id.ll_apple).performClick()
        // Apple's start is read off the queue of started activities, and its answer comes back by
        // callback, so no receiveResult is needed.
        signIn(shadowOf(host).nextStartedActivity)
        assertTrue(awaitCall("onLoginSuccess").endsWith(",apple)"))
        calls.clear()

        val screen = openLoginScreen()
        screen.view(R.id.ll_google).performClick()
        val started = shadowOf(screen).nextStartedActivityForResult
        // Back on the sign-in gives a cancel code with no data, which ThirdPartySignIn turns into
        // onLoginCancel.
        shadowOf(screen).receiveResult(started.intent, shadowOf(signIn(started.intent, back = true)).resultCode, null)
        assertEquals(listOf("onLoginCancel()"), calls)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun buttonsAndLogoFollowTheInitConfig() {
        initSdk("showLogo")
        var screen = openLoginScreen()
        for (id in listOf(R.id.ll_facebook, R.id.ll_google, R.id.ll_apple, R.id.tv_title)) {
            assertEquals(View.GONE, screen.view(id).visibility)
        }
        assertEquals(View.VISIBLE, screen.view(R.id.iv_login_logo).visibility)

        // Switches persist in server.config, so showLogo is turned off by hand before the second
        // init.
        server.config.put("showLogo", false)
        initSdk("showFBLogin", "showGoogleLogin", "showAppleLogin")
        screen = openLoginScreen()
        for (id in listOf(R.id.ll_facebook, R.id.ll_google, R.id.ll_apple, R.id.tv_title)) {
            assertEquals(View.VISIBLE, screen.view(id).visibility)
        }
        assertEquals(View.GONE, screen.view(R.id.iv_login_logo).visibility)
    }

    @Test
    fun exitButtonAndBackKeyLogOutAndCancel() {
        initSdk()
        LoginApi.guestLogin(recorder<ApiCallback<JSONObject>>())
        awaitCall("onSuccess")
        calls.clear()
        val screen = openLoginScreen()
        screen.view(R.id.ib_exit).performClick()
        // This is checked right after the click, with no wait on the looper, so exit clears the
        // user at once.
        assertNull(SdkContext.getUserData())
        assertEquals(listOf("onLoginCancel()"), calls)
        assertTrue(screen.isFinishing)

        val again = openLoginScreen()
        // The back key goes to the fragment's view, and it ends the same way as the exit button.
        again.fragmentManager.findFragmentById(android.R.id.content).view!!
            .dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(listOf("onLoginCancel()", "onLoginCancel()"), calls)
        assertTrue(again.isFinishing)
    }

    @Test
    fun failedLoginShowsItsMessageAndStays() {
        initSdk()
        val screen = openLoginScreen()
        // The server stops after the screen opens, so the guest login fails with a network error.
        server.stop()
        screen.view(R.id.ll_guest).performClick()
        await { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("network error"))
        assertFalse(screen.isFinishing)
        // No game callback fires; the failure stays on the screen as a toast.
        assertEquals(listOf<String>(), calls)
    }
}
