/*
 * Runs a TikTok-based sign-in screen. On creation it either logs in again with a stored token or
 * hands off to TikTokLoginHelper. It then passes the returned credentials to LoginPresenter. The
 * success and failure callbacks notify QGSdk with a QGUserHolder state code, or open
 * HWLoginActivity, and then close the activity.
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
import com.sdk.TikTokLoginHelper

class TTLoginActivity: MvpBaseActivity<LoginPresenter>(), LoginPresenter.LoginView {

    /**
     * Entry point for callers; starts this activity from the given activity with no extras.
     */
    companion object Launcher {
        fun launch(activity: Activity){
            val intent = Intent(activity, TTLoginActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Restarts the TikTok flow when the presenter asks for it; msg is not used.
     */
    override fun startLogin(msg: String) {
        TikTokLoginHelper.launch(this)
    }

    /**
     * Reports stateCode 1 to QGSdk and closes, exactly as onLoginSuccess does.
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
     * Ends a failed or cancelled attempt. With isNoLoginView set, QGSdk gets stateCode 2 for a
     * cancel or 3 for a failure. Otherwise HWLoginActivity opens instead and no state is sent.
     * errorMsg is not used, and the activity finishes either way.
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

    /**
     * Handles the TikTok helper's result; loading is dismissed first because onCreate showed it
     * before launching the helper.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        dismissLoading()
        // Only results with this request code are handled; any other result is ignored.
        if (requestCode == 20240118){
            when(resultCode){
                Activity.RESULT_OK->{
                    val thirdToken = data?.getStringExtra("Access_Token")
                    val openId = data?.getStringExtra("Code_Verifier")
                    Log.d("QGTTLoginAct", "tiktok login success")
                    // Loading is shown again while the presenter processes the access token and
                    // code verifier; either extra may be null if data is missing.
                    showLoading("")
                    presenter.loginWithCredentials("27", "null", "", thirdToken, openId)
                }
                Activity.RESULT_CANCELED->{
                    finishLogin("cancel", true)
                }
                else->{
                    // Any result code other than OK or CANCELED counts as a failure; a missing
                    // error extra becomes an empty string.
                    val error = data?.getStringExtra("error") ?: ""
                    finishLogin(error, false)
                }
            }
        }
    }

    /**
     * Shows loading, then tries a silent token login when auto-login is allowed and the stored
     * user has both a username and a token. With noAutoLogin true or an empty token, for example,
     * it falls through to the TikTok flow.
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
                // Returning here keeps the TikTok helper from also launching.
                return
            }
        }
        TikTokLoginHelper.launch(this)
    }

    /**
     * The presenter receives this activity as its LoginView.
     */
    override fun createPresenter(): LoginPresenter {
        return LoginPresenter(this)
    }
}
