/*
 * Gives callers entry points into the user center, the third-party bind help screen and the
 * floating user menu. Each default method forwards to the matching function in the nested
 * UserCenterOps object and passes the implementing instance along. Both user-center launchers only
 * log a warning and return when the activity is null or SDK initialization has not succeeded. The
 * bind-help screen reports back through the caller's onActivityResult, and the menu gets a click
 * handler only when the configuration enables the user center.
 */
package com.torrora.android.sdk.login

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.torrora.android.sdk.QGSdk
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.activity.HWWebViewActivity
import com.torrora.android.sdk.activity.ThirdBindHelpActivity
import com.torrora.android.sdk.user.activity.UserCenterActivity
import com.torrora.android.sdk.ui.dialog.BindDialog
import com.torrora.android.sdk.core.ActionDispatcher
import com.torrora.android.sdk.core.ConfigManager
import com.torrora.android.sdk.core.SdkContext
import com.torrora.android.sdk.core.service.CustomerService

interface UserCenterApi {

    fun openUserCenter(activity: Activity?) = UserCenterOps.openUserCenter(this, activity)

    fun startUserCenter(activity: Activity?) = UserCenterOps.launchUserCenter(this, activity)

    fun openThirdBindHelp(activity: Activity, isUnbind: Boolean, loginOpenType: String) =
        UserCenterOps.openThirdBindHelp(this, activity, isUnbind, loginOpenType)

    fun showUserMenu(activity: Activity) = UserCenterOps.showUserMenu(this, activity)

    object UserCenterOps {

        fun openUserCenter(api: UserCenterApi, activity: Activity?) {
            // A null activity is checked first, so the init state is read only when there is an
            // activity to start from.
            if (activity == null || !SdkContext.isInitSuccess()) {
                Log.w(
                    "QGError",
                    "call userCenter fail: init not success"
                )
                return
            }
            UserCenterActivity.start(activity)
            QGSdk.getInstance().showUserCenter(activity)
        }


        fun launchUserCenter(api: UserCenterApi, activity: Activity?) {
            if (activity == null || !SdkContext.isInitSuccess()) {
                Log.w(
                    "QGError",
                    "call userCenter fail: init not success"
                )
                return
            }
            // CLEAR_TOP together with SINGLE_TOP reuses an existing UserCenterActivity in the
            // task: screens above it are closed and it receives the new intent instead of being
            // created again.
            val intent =
                Intent(activity, UserCenterActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            activity.startActivity(intent)
        }


        fun openThirdBindHelp(
            api: UserCenterApi,
            activity: Activity,
            isUnbind: Boolean,
            loginOpenType: String
        ) {
            // The pending bind-help flag is cleared before the screen opens, so it reads false
            // even if the launch throws.
            SdkContext.setBindHelpPending(false)
            val intent =
                Intent(activity, ThirdBindHelpActivity::class.java)
            // The screen receives "unbind" or "bind" under "type", plus the login open type under
            // "openType".
            intent.putExtra("type", if(isUnbind) "unbind" else "bind")
            intent.putExtra("openType", loginOpenType)
            // Request code 507 is the value the caller's onActivityResult must match to pick up
            // this screen's result.
            activity.startActivityForResult(intent, 507)
        }



        // Opens the account center once the guest bind dialog is confirmed.
        class UserMenuListener : BindDialog.BindDialogListener {
            override fun onConfirm() {
                QGSdk.getInstance()
                    .openAccountCenter(QGSdk.getInstance().currentActivity)
            }

            override fun onCancel() {}

            override fun onSkip() {}
        }

        fun showUserMenu(api: UserCenterApi, activity: Activity) {
            if (ConfigManager.getConfig().isUserCenterEnabled) {
                // Menu indices map as follows: 1 opens the user center, 2 opens the help URL in a
                // web view, 3 opens customer service, and 4 opens the account center. Any other
                // index does nothing.
                ActionDispatcher.setViewClickListener { view, index ->
                    if (index == 1) {
                        QuickGameManager.getInstance()
                            .enterUserCenter(QGSdk.getInstance().currentActivity)
                    } else if (index == 2) {
                        HWWebViewActivity.start(
                            QGSdk.getInstance().currentActivity,
                            "",
                            QGSdk.helpUrl
                        )
                    } else if (index == 3) {
                        CustomerService.getService().onCustomerServiceClicked()
                    } else if (index == 4) {
                        val data = SdkContext.getUserData()
                        // The bind dialog appears only for a guest whose product config enables
                        // guest binding. When there is no user data or either check fails, the
                        // account center opens directly.
                        if (data != null && data.isGuest() && SdkContext.getSettings().getProductConfig()
                                .getGuestShowBind()
                        ) {
                            BindDialog(
                                QGSdk.getInstance().currentActivity,
                                true,
                                UserMenuListener()
                            ).show()
                        } else {
                            QGSdk.getInstance()
                                .openAccountCenter(QGSdk.getInstance().currentActivity)
                        }
                    }
                }
            }
        }
    }
}
