package com.torrora.android.sdk.mvp

import com.torrora.android.sdk.SdkTest
import com.torrora.android.sdk.api.ApiError
import com.torrora.android.sdk.core.SdkContext
import com.torrora.android.sdk.mvp.account.AccountPresenter
import com.torrora.android.sdk.mvp.account.EmailCodePresenter
import com.torrora.android.sdk.mvp.account.LoginTypeEightPresenter
import com.torrora.android.sdk.mvp.account.LoginTypeSixPresenter
import com.torrora.android.sdk.mvp.account.PasswordPresenter
import com.torrora.android.sdk.mvp.account.TokenLoginPresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class AccountTest : SdkTest() {

    @Test
    fun emailAccountRegistersWithTheSentCodeAndLogsIn() {
        initSdk()
        val account = AccountPresenter(recorder())
        account.sendVerifyCode("ann@example.com", 1)
        assertEquals("showSendCodeSuccess(ann@example.com,1)", awaitCall("showSendCode"))
        // "000" never matches, because the server's codes are six digits from 100000 to 999999.
        account.registerWithCode("ann@example.com", "000", "secret")
        assertEquals("showError(wrong verify code)", awaitCall("showError"))
        // The code is read from the server's sentCodes; getValue throws if no code was sent to the
        // address.
        val code = server.sentCodes.getValue("ann@example.com")
        account.registerWithCode("ann@example.com", code, "secret")
        awaitCall("showSuccess")

        val six = LoginTypeSixPresenter(recorder())
        six.loginWithCredentials("ann@example.com", "wrong", code)
        assertEquals("onCredentialsFailed(wrong password)", awaitCall("onCredentialsFailed"))
        // A refused login leaves no user stored.
        assertNull(SdkContext.getUserData())
        six.loginWithCredentials("ann@example.com", "secret", code)
        awaitCall("onCredentialsSuccess")
        assertEquals("ann@example.com", SdkContext.getUserData()!!.username)

        val password = PasswordPresenter(recorder())
        password.changePassword("wrong", "new1")
        // The longer prefix is used because calls still holds the earlier showError(wrong verify
        // code).
        assertEquals("showError(wrong password)", awaitCall("showError(wrong p"))
        password.changePassword("secret", "new1")
        // The count of showSuccess includes the one from registration: 2 after the change and 3
        // after the reset.
        await { calls.count { it == "showSuccess()" } == 2 }
        account.resetPassword("ann@example.com", code, "new2")
        await { calls.count { it == "showSuccess()" } == 3 }
        // Clearing keeps the awaitCall below from matching the onCredentialsFailed recorded
        // earlier.
        calls.clear()
        // The reset replaced new1 with new2, so new1 is now refused.
        six.loginWithCredentials("ann@example.com", "new1", code)
        awaitCall("onCredentialsFailed")
        six.loginWithCredentials("ann@example.com", "new2", code)
        awaitCall("onCredentialsSuccess")
    }

    @Test
    fun mobileAccountRegistersByCodeAndLogsInByToken() {
        initSdk()
        val emailCode = EmailCodePresenter(recorder())
        emailCode.sendVerifyCode("+15550001", 1)
        awaitCall("showCodeSent")
        emailCode.registerWithCode("+15550001", "000", "pw")
        awaitCall("showError")
        // The ApiError passed to showError carries errorId 1, the server's code for a refusal.
        assertEquals(1, (args.last()[0] as ApiError).errorId)
        val code = server.sentCodes.getValue("+15550001")
        emailCode.registerWithCode("+15550001", code, "pw")
        // This is the first account on a fresh server, so uid is 0 + 10001. The server records
        // every registration with openType "email", even for a phone number.
        assertEquals("showResult({\"uid\":\"10001\",\"username\":\"+15550001\",\"openType\":\"email\",\"guest\":false})", awaitCall("showResult"))

        val eight = LoginTypeEightPresenter(recorder())
        eight.loginWithCredentials("+15550001", "pw", "000")
        assertEquals("onCredentialsFailed(wrong verify code)", awaitCall("onCredentialsFailed"))
        eight.loginWithCredentials("+15550001", "pw", code)
        awaitCall("onCredentialsSuccess")
        eight.loginWithToken(SdkContext.getUserData()!!.token)
        awaitCall("onLoginSuccess")
        // The token "dead" was never issued, so the login fails.
        eight.loginWithToken("dead")
        assertEquals("onLoginFailed(not logged in)", awaitCall("onLoginFailed"))
    }

    @Test
    fun thirdPartyAndTokenLoginsLogOutAndLogEvents() {
        initSdk()
        val account = AccountPresenter(recorder())
        account.thirdPartyLogin("facebook", "fb-1", null, "", "app")
        // An empty access token is refused with its openType in the message.
        assertEquals("showError(no facebook sign-in token)", awaitCall("showError"))
        account.thirdPartyLogin("facebook", "fb-1", null, "access", "app")
        awaitCall("showSuccess")
        val token = SdkContext.getUserData()!!.token
        account.loginWithAuthToken(token)
        awaitCall("showLoginSuccess")
        // Clearing lets the awaitCall below match logout's showSuccess and not the login's.
        calls.clear()
        account.logout()
        awaitCall("showSuccess")
        assertNull(SdkContext.getUserData())
        account.loginWithAuthToken(token)
        assertEquals("showLoginError(not logged in)", awaitCall("showLoginError"))
        account.logout()
        assertEquals("showError(not logged in)", awaitCall("showError"))
        // Every start event is logged before its success or failure, and a failure event carries
        // the server's message.
        assertEquals(
            listOf(
                "third_party_start: facebook", "third_party_failed: facebook no facebook sign-in token",
                "third_party_start: facebook", "third_party_success: facebook", "login_start", "login_success",
                "logout_start", "logout_success", "login_start", "login_failed: not logged in",
                "logout_start", "logout_failed: not logged in"
            ),
            ShadowLog.getLogsForTag("QGEvent").map { it.msg }
        )

        calls.clear()
        account.thirdPartyLogin("google", "g-1", null, "access", "app")
        awaitCall("showSuccess")
        val tokenLogin = TokenLoginPresenter(recorder())
        tokenLogin.loginWithToken(SdkContext.getUserData()!!.token)
        awaitCall("showLoginSuccess")
        tokenLogin.checkSession()
        awaitCall("showSessionValid")
        // Clearing makes the second checkSession's own answer the one awaited.
        calls.clear()
        tokenLogin.checkSession()
        awaitCall("showSessionValid")
        account.logout()
        awaitCall("showSuccess")
        tokenLogin.checkSession()
        assertEquals("showSessionError(not logged in)", awaitCall("showSessionError"))
    }

    @Test
    fun detachedViewGetsNothingAndUnreachableServerFails() {
        initSdk()
        val detached = TokenLoginPresenter(recorder())
        detached.loginWithToken("dead")
        // The view is detached right after the request, and the 200 ms sleep lets the answer
        // arrive. args then holds only the later error, so the detached view received nothing.
        detached.detachView()
        Thread.sleep(200)
        server.stop()
        EmailCodePresenter(recorder()).registerWithCode("ann@example.com", "1", "pw")
        awaitCall("showError")
        // With the server stopped, the error has errorId -1, not the refusal code 1.
        assertEquals(listOf(-1), args.map { (it[0] as ApiError).errorId })
    }
}
