/*
 * Runs token login and session checks against LoginApi for a TokenLoginView; the two methods share
 * no state and may be called in either order. Unlike AccountPresenter.loginWithAuthToken, which
 * makes the same loginWithToken call, this class logs no analytics events.
 */
package com.torrora.android.sdk.mvp.account

import com.torrora.android.sdk.login.api.LoginApi
import com.torrora.android.sdk.mvp.BasePresenter
import com.torrora.android.sdk.api.ApiCallback
import com.torrora.android.sdk.api.ApiError
import org.json.JSONObject

class TokenLoginPresenter(view: TokenLoginView) : BasePresenter<TokenLoginPresenter.TokenLoginView>(view) {

    interface TokenLoginView {
        fun showLoginSuccess()
        fun showLoginError(message: String)
        fun showSessionValid()
        fun showSessionError(message: String)
    }

    fun loginWithToken(token: String) {
        LoginApi.loginWithToken(token, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view?.showLoginSuccess()
            }

            override fun onFailed(error: ApiError) {
                view?.showLoginError(error.message)
            }
        })
    }

    fun checkSession() {
        // Success here means only that the call returned without error; the result JSON is not
        // inspected for session details.
        LoginApi.checkSession(object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view?.showSessionValid()
            }

            override fun onFailed(error: ApiError) {
                view?.showSessionError(error.message)
            }
        })
    }
}
