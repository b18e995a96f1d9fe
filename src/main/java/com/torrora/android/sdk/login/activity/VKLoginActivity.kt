/*
 * Runs a VK-based sign-in screen. It either logs in again with a stored token or starts
 * VKLoginHelper, then passes the returned uid and token to LoginPresenter. The success callbacks
 * report stateCode 1 to QGSdk. Failures and cancels go through finishLogin, which reports a state
 * code or opens HWLoginActivity.
 */
package com.torrora.android.sdk.login.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.torrora.android.sdk.QGSdk
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.login.presenter.LoginPresenter
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.model.UserStore
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrora.android.sdk.thirdlogin.VKLoginHelper

class VKLoginActivity: MvpBaseActivity<LoginPresenter>(), LoginPresenter.LoginView {

    /**
     * Starts this activity from the caller with no extras.
     */
    companion object Launcher {
        fun launch(activity: Activity){
            val intent = Intent(activity, VKLoginActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Relaunches the VK helper on the presenter's request; msg is ignored.
     */
    override fun startLogin(msg: String) {
        VKLoginHelper.launch(this)
    }

    /**
     * Same outcome as onLoginSuccess: stateCode 1 is sent to QGSdk and the activity closes.
     */
    override fun onLoginComplete() {
        dismissLoading()
        val user = QGUserHolder()
        user.stateCode = 1
        QGSdk.getInstance().notifyUserHolder(user)
        finish()
    }

    override fun onLoginSuccess() {
        dismissLoading()
        val user = QGUserHolder()
        user.stateCode = 1
        QGSdk.getInstance().notifyUserHolder(user)
        finish()
    }

    override fun onLoginFailed(msg: String) {
        dismissLoading()
        finishLogin(msg, false)
    }

    /**
     * With isNoLoginView set, sends stateCode 2 on cancel and 3 otherwise. Without it, the screen
     * hands over to HWLoginActivity and sends no state. errorMsg is unused, and finish runs in
     * both branches.
     */
    private fun finishLogin(errorMsg: String, isCancel: Boolean = false) {
        if (QGSdk.getInstance().loginConfig.isNoLoginView){
            val user = QGUserHolder()
            user.stateCode = if (isCancel) 2 else 3
            QGSdk.getInstance().notifyUserHolder(user)
        }else{
            HWLoginActivity.launch(this, false)
        }
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results carrying any other request code are left unhandled.
        if (requestCode == 20231211){
            when(resultCode){
                Activity.RESULT_OK->{
                    // uid falls back to -1 when the extra is absent, and is null when data itself
                    // is null; it is passed on as text.
                    val uid = data?.getLongExtra("uid", -1L)
                    val token = data?.getStringExtra("token")
                    Log.d("QGVKLoginAct", "vk login success uid=$uid")
                    presenter.loginWithCredentials("14",uid.toString(), "", token, "")
                }
                Activity.RESULT_CANCELED->{
                    finishLogin("cancel", true)
                }
                else->{
                    val error = data?.getStringExtra("error") ?: ""
                    finishLogin(error, false)
                }
            }
        }
    }

    /**
     * Loading is shown, then a stored user with a non-empty username and token is logged in by
     * token, unless noAutoLogin is set. In every other case, such as no current user, the VK
     * helper is launched.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLoading("")
        val userStore = UserStore.getInstance()
        val user = userStore.currentUser
        val noAutoLogin = QGSdk.getInstance().loginConfig.noAutoLogin()
        if (!noAutoLogin && null != user){
            val username = user.username
            val token = user.token
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(token)){
                presenter.loginWithToken(token)
                // Stops here so the VK helper is not started as well.
                return
            }
        }
        VKLoginHelper.launch(this)
    }

    override fun createPresenter(): LoginPresenter {
        return LoginPresenter(this)
    }
}
