package com.torrora.android.sdk.login.activity

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import com.torrora.android.sdk.QGSdk
import com.torrora.android.sdk.SdkTest
import com.torrora.android.sdk.api.ApiCallback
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
import org.robolectric.shadows.ShadowActivity
import stub.SignInActivity

class ThirdLoginActivitiesTest : SdkTest() {

    private fun tikTok(): Activity {
        TTLoginActivity.launch(host)
        return Robolectric.buildActivity(TTLoginActivity::class.java, started()).setup().get()
    }

    private fun vk(): Activity {
        VKLoginActivity.launch(host)
        return Robolectric.buildActivity(VKLoginActivity::class.java, started()).setup().get()
    }

    private fun started(): Intent {
        val intent = shadowOf(host).nextStartedActivity
        shadowOf(host).clearNextStartedActivities()
        return intent
    }

    /** The sign-in the activity started, and its answer once the user signs in. */
    private fun signIn(screen: Activity): Pair<ShadowActivity.IntentForResult, Intent> {
        val started = shadowOf(screen).nextStartedActivityForResult
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, started.intent).setup().get()
        (signIn.view(android.R.id.content) as ViewGroup).getChildAt(0).performClick()
        return started to shadowOf(signIn).resultIntent
    }

    private fun storedUser(token: String) {
        UserStore.getInstance().currentUser = UserData(JSONObject().put("uid", "1").put("username", "old").put("token", token))
    }

    @Test
    fun tikTokSignInLogsInWithType27() {
        initSdk()
        val screen = tikTok()
        val (started, answer) = signIn(screen)
        assertEquals(20240118, started.requestCode)
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, answer)
        assertTrue(awaitCall("onLoginSuccess").endsWith(",27)"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun tikTokCancelAndFailureEndThroughFinishLogin() {
        initSdk()
        QGSdk.getInstance().loginConfig.isNoLoginView = true
        var screen = tikTok()
        var started = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("onLoginCancel()"), calls)
        assertTrue(screen.isFinishing)

        screen = tikTok()
        started = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_FIRST_USER, Intent().putExtra("error", "denied"))
        assertEquals("onLoginError(login failed,3)", calls.last())

        screen = tikTok()
        started = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("Code_Verifier", "v"))
        await { calls.size == 3 }
        assertEquals("onLoginError(login failed,3)", calls.last())
        assertTrue(screen.isFinishing)

        QGSdk.getInstance().loginConfig.isNoLoginView = false
        screen = tikTok()
        started = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        assertEquals(HWLoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun storedUserLogsInByTokenUnlessAutoLoginIsOff() {
        initSdk()
        LoginApi.guestLogin(recorder<ApiCallback<JSONObject>>())
        awaitCall("onSuccess")
        val screen = tikTok()
        awaitCall("onLoginSuccess")
        assertNull(shadowOf(screen).nextStartedActivityForResult)
        assertTrue(screen.isFinishing)

        QGSdk.getInstance().loginConfig.noAutoLogin = true
        assertEquals(20240118, shadowOf(tikTok()).nextStartedActivityForResult.requestCode)
    }

    @Test
    fun vkSignInLogsInWithType14() {
        initSdk()
        val screen = vk()
        val (started, answer) = signIn(screen)
        assertEquals(20231211, started.requestCode)
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, answer)
        assertTrue(awaitCall("onLoginSuccess").endsWith(",14)"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun vkCancelAndRefusedTokenOpenTheLoginScreen() {
        initSdk()
        var screen = vk()
        val started = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        assertEquals(HWLoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        storedUser("dead")
        screen = vk()
        await { screen.isFinishing }
        assertEquals(HWLoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertEquals(listOf<String>(), calls)
    }
}
