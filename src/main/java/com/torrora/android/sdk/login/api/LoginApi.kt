/*
 * Builds the JSON body for each account call and posts it through ApiClient. The login calls and
 * logout go through post(), which wraps the caller's callback so that UserStore is updated before
 * the caller hears of success. The other calls reach ApiClient directly and change no stored
 * state. Calls made as the current user add its token with withToken; when no user is stored,
 * org.json's put with a null value leaves the token key out.
 */
package com.torrora.android.sdk.login.api

import com.torrora.android.sdk.api.ApiCallback
import com.torrora.android.sdk.api.ApiClient
import com.torrora.android.sdk.api.ApiError
import com.torrora.android.sdk.model.UserData
import com.torrora.android.sdk.model.UserStore
import org.json.JSONObject

/**
 * Account calls to the account server. Every answer reaches the callback on the main thread; a
 * login answer becomes the current user first, and a logout clears it.
 */
object LoginApi {

    fun loginWithToken(token: String, callback: ApiCallback<JSONObject>) =
        login("login/token", JSONObject().put("token", token), callback)

    /**
     * org.json's put drops the key when the value is null, so a null token or openId is simply
     * missing from the body.
     */
    fun loginWithCredentials(
        accountType: String, accountId: String, email: String, token: String?, openId: String?,
        callback: ApiCallback<JSONObject>
    ) = login(
        "login/credentials",
        JSONObject().put("accountType", accountType).put("accountId", accountId)
            .put("email", email).put("token", token).put("openId", openId),
        callback
    )

    fun guestLogin(callback: ApiCallback<JSONObject>) = login("login/guest", JSONObject(), callback)

    fun thirdPartyLogin(
        openType: String, openId: String, openInfo: String?, accessToken: String, appToken: String,
        callback: ApiCallback<JSONObject>
    ) = login(
        "login/third",
        JSONObject().put("openType", openType).put("openId", openId).put("openInfo", openInfo)
            .put("accessToken", accessToken).put("appToken", appToken),
        callback
    )

    /**
     * The user is cleared only when logout succeeds. A failed logout leaves the stored user in
     * place.
     */
    fun logout(callback: ApiCallback<JSONObject>) =
        post("logout", withToken(JSONObject()), callback) { UserStore.getInstance().currentUser = null }

    fun checkSession(callback: ApiCallback<JSONObject>) =
        ApiClient.post("session/check", withToken(JSONObject()), callback)

    fun registerWithCode(email: String, code: String, password: String, callback: ApiCallback<JSONObject>) =
        ApiClient.post(
            "register",
            JSONObject().put("email", email).put("code", code).put("password", password),
            callback
        )

    fun sendVerifyCode(email: String, type: Int, callback: ApiCallback<JSONObject>) =
        ApiClient.post("code/send", JSONObject().put("email", email).put("type", type), callback)

    fun resetPassword(email: String, verifyNumber: String, newPassword: String, callback: ApiCallback<JSONObject>) =
        ApiClient.post(
            "password/reset",
            JSONObject().put("email", email).put("code", verifyNumber).put("password", newPassword),
            callback
        )

    fun changePassword(oldPassword: String, newPassword: String, callback: ApiCallback<JSONObject>) =
        ApiClient.post(
            "password/change",
            withToken(JSONObject().put("oldPassword", oldPassword).put("password", newPassword)),
            callback
        )

    /** Adds the current user's token, which the server checks for calls made as that user. */
    fun withToken(params: JSONObject): JSONObject =
        params.put("token", UserStore.getInstance().currentUser?.token)

    /**
     * Every successful login replaces the stored user with the whole answer JSON, and that JSON is
     * what UserData later reads. On failure the previous user stays.
     */
    private fun login(path: String, params: JSONObject, callback: ApiCallback<JSONObject>) =
        post(path, params, callback) { UserStore.getInstance().currentUser = UserData(it) }

    /** Posts the call; a success first records what the answer changes, then reaches the callback. */
    private fun post(path: String, params: JSONObject, callback: ApiCallback<JSONObject>, record: (JSONObject) -> Unit) =
        ApiClient.post(path, params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // Recording happens first, so when the caller's onSuccess runs, UserStore already
                // returns the new user.
                record(result)
                callback.onSuccess(result)
            }

            // Failures pass straight through, and nothing is recorded.
            override fun onFailed(error: ApiError) = callback.onFailed(error)
        })
}
