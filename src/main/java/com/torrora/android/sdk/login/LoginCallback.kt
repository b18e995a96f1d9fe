package com.torrora.android.sdk.login

/**
 * Unlike BindCallback, login errors carry a numeric code with the message.
 */
interface LoginCallback {
    /** 登陆成功回调 */
    fun onLoginSuccess(openId: String, openToken: String, openType: String)
    /**
     * 登陆失败回调
     *
     * @param errMsg 错误信息描述
     */
    fun onLoginError(errMsg: String, errCode: Int)
    /** 取消登陆回调 */
    fun onLoginCancel()
}
