/*
 * Runs the login screen. onCreate adds the login fragment that UserCenterManager builds and may
 * try the stored user's token. The presenter's answers come back through onLoginSuccess and
 * onLoginFailed, which tell the game through QGSdk with a QGUserHolder state code. Activity
 * results are passed down to the fragment, where the sign-in providers pick them up. The
 * deprecation warning is suppressed because the code uses the platform fragmentManager.
 */
@file:Suppress("DEPRECATION")

package com.torrora.android.sdk.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.torrora.android.sdk.QGSdk
import com.torrora.android.sdk.login.presenter.LoginPresenter
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.model.UserStore
import com.torrora.android.sdk.mvp.MvpBaseActivity

/** The login screen: shows UserCenterManager's login fragment and is its LoginView. */
class HWLoginActivity : MvpBaseActivity<LoginPresenter>(), LoginPresenter.LoginView {

    companion object Launcher {
        private const val EXTRA_AUTO_LOGIN = "autoLogin"

        /** With autoLogin, the stored user's token is tried first. */
        fun launch(activity: Activity, autoLogin: Boolean) {
            val intent = Intent(activity, HWLoginActivity::class.java)
            intent.putExtra(EXTRA_AUTO_LOGIN, autoLogin)
            activity.startActivity(intent)
        }
    }

    private lateinit var loginFragment: BaseLoginFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loginFragment = UserCenterManager.createLoginFragment()
        fragmentManager.beginTransaction().add(android.R.id.content, loginFragment).commit()
        val user = UserStore.getInstance().currentUser
        // Auto-login needs all of these: the launch flag, noAutoLogin off, and a stored user with
        // both a username and a token. Otherwise the screen waits for the user.
        if (intent.getBooleanExtra(EXTRA_AUTO_LOGIN, false) && !QGSdk.getInstance().loginConfig.noAutoLogin()
            && user != null && !TextUtils.isEmpty(user.username) && !TextUtils.isEmpty(user.token)
        ) {
            presenter.loginWithToken(user.token)
        }
    }

    override fun onLoginSuccess() {
        // The game is told with code 1 (success) before the screen closes.
        notifyGame(1)
        finish()
    }

    /** "cancel" is the user leaving the screen; other failures leave it open. */
    override fun onLoginFailed(errorMessage: String) {
        // Only the exact text "cancel" closes the screen, and it reports code 2. Any other
        // message, such as a network error, shows as a long toast and leaves the screen open so
        // the user can retry.
        if ("cancel" == errorMessage) {
            notifyGame(2)
            finish()
        } else {
            showLongToast(errorMessage)
        }
    }

    private fun notifyGame(stateCode: Int) {
        val user = QGUserHolder()
        user.stateCode = stateCode
        QGSdk.getInstance().notifyUserHolder(user)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results arrive at this activity. Passing them on lets the fragment's providers match
        // their own request codes; without this they would never see their sign-in answers.
        loginFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun createPresenter(): LoginPresenter {
        return LoginPresenter(this)
    }
}
