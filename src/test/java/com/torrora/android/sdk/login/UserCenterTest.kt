/*
 * Checks the user center entry points on UserCenterManager and the user menu driven through
 * ActionDispatcher. It covers what each entry point refuses before a good init, which activity
 * each starts with which extras, and how a guest is steered through BindDialog. Started activities
 * are read back one at a time from the host's shadow, so a null from started() means nothing was
 * launched.
 */
package com.torrora.android.sdk.login

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.torrora.android.sdk.QGSdk
import com.torrora.android.sdk.SdkTest
import com.torrora.android.sdk.activity.HWWebViewActivity
import com.torrora.android.sdk.activity.ThirdBindHelpActivity
import com.torrora.android.sdk.api.ApiCallback
import com.torrora.android.sdk.core.ActionDispatcher
import com.torrora.android.sdk.core.SdkContext
import com.torrora.android.sdk.login.api.LoginApi
import com.torrora.android.sdk.ui.dialog.BindDialog
import com.torrora.android.sdk.user.activity.UserCenterActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

class UserCenterTest : SdkTest() {

    /**
     * Each call takes the next started intent off the queue, or returns null when none is left.
     */
    private fun started(): Intent? = shadowOf(host).nextStartedActivity

    private fun menuClick(index: Int): Intent? {
        // Dispatches a tap on the menu entry at index, with no view.
        ActionDispatcher.dispatchViewClick(null, index)
        return started()
    }

    private fun logIn(guest: Boolean) {
        val callback = recorder<ApiCallback<JSONObject>>()
        // The third-party login gives a non-guest user, and the guest login gives a guest.
        if (guest) LoginApi.guestLogin(callback) else LoginApi.thirdPartyLogin("google", "g-1", null, "access", "app", callback)
        awaitCall("onSuccess")
    }

    @Test
    fun userCenterNeedsASuccessfulInit() {
        // With the server down, init fails, and the init callback reports onFailed.
        server.stop()
        QGSdk.getInstance().init(host, server.url, recorder(), recorder<ApiCallback<JSONObject>>())
        awaitCall("onFailed")
        UserCenterManager.openUserCenter(host)
        UserCenterManager.startUserCenter(null)
        assertNull(started())
        // Both entry points log through ErrorLogger, whose "title: msg" format produces this text.
        assertEquals(2, ShadowLog.getLogsForTag("QGError").count { it.msg == "call userCenter fail: init not success" })
    }

    @Test
    fun userCenterOpensOneCopyAndShowsTheUser() {
        initSdk()
        logIn(guest = false)
        UserCenterManager.openUserCenter(host)
        val intent = started()!!
        assertEquals(UserCenterActivity::class.java.name, intent.component!!.className)
        // Only these two flags are set, so a copy already on top is reused instead of a second one
        // being stacked.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.flags)
        // A second start request for the same screen is queued; the flags keep the screen to one
        // copy.
        assertEquals(UserCenterActivity::class.java.name, started()!!.component!!.className)
        val center = Robolectric.buildActivity(UserCenterActivity::class.java, intent).setup().get()
        val shown = (center.view(android.R.id.content) as ViewGroup).getChildAt(0) as TextView
        assertTrue(shown.text.contains(SdkContext.getUserData()!!.username))
    }

    @Test
    fun bindHelpTellsBindFromUnbindAndAnswers() {
        initSdk()
        for ((unbind, type) in listOf(true to "unbind", false to "bind")) {
            UserCenterManager.openThirdBindHelp(host, unbind, "facebook")
            val started = shadowOf(host).nextStartedActivityForResult
            // Help opens for a result with request code 507, and the type extra is "unbind" or
            // "bind" depending on the flag.
            assertEquals(507, started.requestCode)
            assertEquals(type, started.intent.getStringExtra("type"))
            assertEquals("facebook", started.intent.getStringExtra("openType"))
            val help = Robolectric.buildActivity(ThirdBindHelpActivity::class.java, started.intent).setup().get()
            val layout = (help.view(android.R.id.content) as ViewGroup).getChildAt(0) as ViewGroup
            // The help text starts with the type capitalized, for example "Unbind".
            assertTrue((layout.getChildAt(0) as TextView).text.startsWith(type.replaceFirstChar { it.uppercase() }))
            layout.getChildAt(1).performClick()
            // The help screen's button answers RESULT_OK.
            assertEquals(Activity.RESULT_OK, shadowOf(help).resultCode)
        }
    }

    @Test
    fun userMenuOpensEachPage() {
        // The help and customer-service pages take their URLs from these init config values.
        server.config.put("helpUrl", "https://help.example/").put("customerServiceUrl", "https://service.example/")
        initSdk("userCenterEnabled", "guestShowBind")
        logIn(guest = false)
        UserCenterManager.showUserMenu(host)
        // Menu indexes 1 to 4 open the user center, the help page, customer service and the
        // account center. Index 5 starts nothing.
        assertEquals(UserCenterActivity::class.java.name, menuClick(1)!!.component!!.className)
        val help = menuClick(2)!!
        assertEquals(HWWebViewActivity::class.java.name, help.component!!.className)
        assertEquals("https://help.example/", help.getStringExtra("url"))
        assertEquals("https://service.example/", menuClick(3)!!.getStringExtra("url"))
        assertEquals(UserCenterActivity::class.java.name, menuClick(4)!!.component!!.className)
        assertNull(menuClick(5))
    }

    @Test
    fun guestIsAskedToBindBeforeTheAccountCenter() {
        initSdk("userCenterEnabled", "guestShowBind")
        logIn(guest = true)
        UserCenterManager.showUserMenu(host)
        // For a guest, index 4 opens BindDialog instead of starting an activity.
        assertNull(menuClick(4))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog is BindDialog)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The looper is idled before checking the start that Bind leads to.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(UserCenterActivity::class.java.name, started()!!.component!!.className)
    }

    @Test
    fun disabledUserCenterSetsNoMenuListener() {
        // A no-op listener set first shows whether showUserMenu replaces it. With the user center
        // off it does not, so index 1 starts nothing.
        ActionDispatcher.setViewClickListener { _, _ -> }
        initSdk()
        logIn(guest = false)
        UserCenterManager.showUserMenu(host)
        assertNull(menuClick(1))
    }
}
