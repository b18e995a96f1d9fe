/*
 * Drives account actions for an AccountView: each method forwards its arguments to a matching
 * LoginApi call and hands it an ApiCallback that maps success or failure to one view method. No
 * state is kept between calls, so methods may run in any order and report independently. Login,
 * logout and third-party login also log a start event before the request and a success or failure
 * event in the callback. Response JSON is never read.
 */
package com.torrora.android.sdk.mvp.account

import com.torrora.android.sdk.analytics.EventLogger
import com.torrora.android.sdk.login.api.LoginApi
import com.torrora.android.sdk.mvp.BasePresenter
import com.torrora.android.sdk.api.ApiCallback
import com.torrora.android.sdk.api.ApiError
import org.json.JSONObject

class AccountPresenter(view: AccountView) : BasePresenter<AccountPresenter.AccountView>(view) {

    /**
     * Login and send-code outcomes have their own callbacks, while logout, registration,
     * third-party login and password reset share showSuccess and showError.
     */
    interface AccountView {
        fun showSuccess()
        fun showError(message: String)
        fun showLoginSuccess()
        fun showLoginError(message: String)
        /**
         * Email and type are echoed back from the request so the view can tell which send-code
         * call finished.
         */
        fun showSendCodeSuccess(email: String, type: Int)
        fun showSendCodeError(email: String, type: Int, message: String)
    }

    /**
     * The start event is logged before the request is issued, so a start with no later success or
     * failure event marks a callback that has not run.
     */
    fun loginWithAuthToken(authToken: String) {
        EventLogger.logLoginStart()
        LoginApi.loginWithToken(authToken, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                EventLogger.logLoginSuccess()
                // If view is null when the reply arrives, the event above is still logged but the
                // screen is not updated.
                view?.showLoginSuccess()
            }

            override fun onFailed(error: ApiError) {
                EventLogger.logLoginFailed(error.message)
                view?.showLoginError(error.message)
            }
        })
    }

    fun logout() {
        EventLogger.logLogoutStart()
        LoginApi.logout(object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                EventLogger.logLogoutSuccess()
                view?.showSuccess()
            }

            override fun onFailed(error: ApiError) {
                EventLogger.logLogoutFailed(error.message)
                view?.showError(error.message)
            }
        })
    }

    fun registerWithCode(email: String, code: String, password: String) {
        LoginApi.registerWithCode(email, code, password, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view?.showSuccess()
            }

            override fun onFailed(error: ApiError) {
                view?.showError(error.message)
            }
        })
    }

    /**
     * openType labels all three log events; userOpenInfo may be null and is passed to LoginApi
     * unchanged.
     */
    fun thirdPartyLogin(openType: String, userOpenId: String, userOpenInfo: String?, accessToken: String, appToken: String) {
        EventLogger.logThirdPartyStart(openType)
        LoginApi.thirdPartyLogin(openType, userOpenId, userOpenInfo, accessToken, appToken, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                EventLogger.logThirdPartySuccess(openType)
                view?.showSuccess()
            }

            override fun onFailed(error: ApiError) {
                EventLogger.logThirdPartyFailed(openType, error.message)
                view?.showError(error.message)
            }
        })
    }

    /**
     * These callbacks log nothing and use the send-code view methods instead of showSuccess or
     * showError.
     */
    fun sendVerifyCode(email: String, type: Int) {
        LoginApi.sendVerifyCode(email, type, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view?.showSendCodeSuccess(email, type)
            }

            override fun onFailed(error: ApiError) {
                view?.showSendCodeError(email, type, error.message)
            }
        })
    }

    fun resetPassword(email: String, verifyNumber: String, newPassword: String) {
        LoginApi.resetPassword(email, verifyNumber, newPassword, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view?.showSuccess()
            }

            override fun onFailed(error: ApiError) {
                view?.showError(error.message)
            }
        })
    }
}
