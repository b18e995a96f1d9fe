/*
 * Forwards an old and new password to LoginApi.changePassword and reports the outcome to a
 * PasswordView as showSuccess or the failure's message; the response JSON is ignored.
 */
package com.torrora.android.sdk.mvp.account

import com.torrora.android.sdk.login.api.LoginApi
import com.torrora.android.sdk.mvp.BasePresenter
import com.torrora.android.sdk.api.ApiCallback
import com.torrora.android.sdk.api.ApiError
import org.json.JSONObject

class PasswordPresenter(view: PasswordView) : BasePresenter<PasswordPresenter.PasswordView>(view) {

    interface PasswordView {
        fun showSuccess()
        fun showError(message: String)
    }

    fun changePassword(oldPwd: String, newPwd: String) {
        LoginApi.changePassword(oldPwd, newPwd, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // Nothing is shown if view is null when the reply arrives.
                view?.showSuccess()
            }

            override fun onFailed(error: ApiError) {
                view?.showError(error.message)
            }
        })
    }
}
