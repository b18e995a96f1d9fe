/*
 * Handles the email-code signup steps: sendVerifyCode asks LoginApi to send a code, and
 * registerWithCode submits that code with the password, each reporting through an EmailCodeView.
 */
package com.torrora.android.sdk.mvp.account

import com.torrora.android.sdk.login.api.LoginApi
import com.torrora.android.sdk.mvp.BasePresenter
import com.torrora.android.sdk.api.ApiCallback
import com.torrora.android.sdk.api.ApiError
import org.json.JSONObject

class EmailCodePresenter(view: EmailCodeView) : BasePresenter<EmailCodePresenter.EmailCodeView>(view) {

    interface EmailCodeView {
        fun showCodeSent()
        fun showResult(result: JSONObject)
        fun showError(error: ApiError)
        fun showMessage(message: String)
    }

    fun sendVerifyCode(email: String, type: Int) {
        LoginApi.sendVerifyCode(email, type, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view?.showCodeSent()
            }

            override fun onFailed(error: ApiError) {
                // Send failures reach the view only as text, unlike registration failures, which
                // pass the whole ApiError.
                view?.showMessage(error.message)
            }
        })
    }

    fun registerWithCode(email: String, code: String, password: String) {
        LoginApi.registerWithCode(email, code, password, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // The response JSON is handed to the view unread.
                view?.showResult(result)
            }

            override fun onFailed(error: ApiError) {
                view?.showError(error)
            }
        })
    }
}
