package com.torrora.android.sdk.login.activity

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import com.torrora.android.sdk.QGSdk
import com.torrora.android.sdk.SdkTest
import com.torrora.android.sdk.api.ApiCallback
import com.torrora.android.sdk.core.SdkApi
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.login.api.LoginApi
import com.torrora.android.sdk.model.UserData
import com.torrora.android.sdk.model.UserStore
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stub.SignInActivity

class ThirdLoginActivitiesTest : SdkTest() {

    /** Opens the activity as the game does; its onCreate starts a sign-in or a token login. */
    private fun open(launch: (Activity) -> Unit): Activity {
        launch(host)
        val intent = shadowOf(host).nextStartedActivity
        // Clearing the intent keeps a later open() or startedLoginScreen() from reading this
        // launch again.
        shadowOf(host).clearNextStartedActivities()
        // The class is looked up by name so one helper serves every launch function, and setup()
        // runs onCreate, which is where the sign-in or token login begins.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
    }

    /** Answers the activity's sign-in with resultCode, and with the stand-in's answer for RESULT_OK. */
    private fun answerSignIn(screen: Activity, resultCode: Int, data: Intent? = null): Int {
        val started = shadowOf(screen).nextStartedActivityForResult
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, started.intent).setup().get()
        (signIn.view(android.R.id.content) as ViewGroup).getChildAt(0).performClick()
        val answer = if (resultCode == Activity.RESULT_OK && data == null) shadowOf(signIn).resultIntent else data
        shadowOf(screen).receiveResult(started.intent, resultCode, answer)
        return started.requestCode
    }

    /**
     * Passes only if the next started activity is HWLoginActivity.
     */
    private fun startedLoginScreen(screen: Activity) =
        assertEquals(HWLoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

    @Test
    fun tikTokAndVkSignInsLogIn() {
        initSdk()
        // Each entry holds the launch function, the request code the sign-in must use, and the
        // login type expected as the last argument of onLoginSuccess.
        for ((launch, requestCode, type) in listOf(
            Triple(TTLoginActivity::launch, 20240118, "27"), Triple(VKLoginActivity::launch, 20231211, "14")
        )) {
            val screen = open(launch)
            assertEquals(requestCode, answerSignIn(screen, Activity.RESULT_OK))
            // awaitCall returns the call as text, such as "onLoginSuccess(...,27)", so endsWith
            // checks its last argument.
            assertTrue(awaitCall("onLoginSuccess").endsWith(",$type)"))
            assertTrue(screen.isFinishing)
            // Logging out leaves no stored user, so the VK pass signs in instead of taking the
            // token path shown in the third test.
            calls.clear()
            SdkApi.logout()
        }
    }

    @Test
    fun cancelAndFailuresEndThroughFinishLogin() {
        initSdk()
        QGSdk.getInstance().loginConfig.isNoLoginView = true
        answerSignIn(open(TTLoginActivity::launch), Activity.RESULT_CANCELED)
        assertEquals(listOf("onLoginCancel()"), calls)
        answerSignIn(open(TTLoginActivity::launch), Activity.RESULT_FIRST_USER, Intent().putExtra("error", "denied"))
        assertEquals("onLoginError(login failed,3)", calls.last())
        val refused = open(TTLoginActivity::launch)
        // This answer has no Access_Token, and the error arrives asynchronously, so the test waits
        // for the third call.
        answerSignIn(refused, Activity.RESULT_OK, Intent().putExtra("Code_Verifier", "no token"))
        await { calls.size == 3 }
        assertEquals("onLoginError(login failed,3)", calls.last())
        assertTrue(refused.isFinishing)

        QGSdk.getInstance().loginConfig.isNoLoginView = false
        val vk = open(VKLoginActivity::launch)
        answerSignIn(vk, Activity.RESULT_CANCELED)
        startedLoginScreen(vk)
        // This token was never issued by the server, so the login at open is refused and the
        // activity falls back to the login screen without another callback.
        UserStore.getInstance().currentUser = UserData(JSONObject().put("username", "old").put("token", "dead"))
        val deadToken = open(VKLoginActivity::launch)
        await { deadToken.isFinishing }
        startedLoginScreen(deadToken)
        assertEquals(3, calls.size)
    }

    @Test
    fun storedUserLogsInByTokenUnlessAutoLoginIsOff() {
        initSdk()
        // A guest login leaves a stored user with a valid token for the next open.
        LoginApi.guestLogin(recorder<ApiCallback<JSONObject>>())
        awaitCall("onSuccess")
        val screen = open(TTLoginActivity::launch)
        awaitCall("onLoginSuccess")
        // The activity started no sign-in, because it logged in with the stored token.
        assertNull(shadowOf(screen).nextStartedActivityForResult)
        assertTrue(screen.isFinishing)

        // noAutoLogin forces a sign-in even though a stored user exists; the TikTok request code
        // shows that it happened.
        QGSdk.getInstance().loginConfig.noAutoLogin = true
        assertEquals(20240118, shadowOf(open(TTLoginActivity::launch)).nextStartedActivityForResult.requestCode)
    }
}
