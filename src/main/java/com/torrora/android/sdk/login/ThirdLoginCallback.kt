package com.torrora.android.sdk.login

/** 第三方登陆回调 */
interface ThirdLoginCallback {
    /** 第三方登陆成功回调 */
    fun onThirdLoginSuccess(openId: String, openToken: String, openType: String)
    /**
     * 第三方登陆失败回调
     *
     * @param errMsg 错误信息描述
     */
    fun onThirdLoginError(errMsg: String, errCode: Int)
    /** 取消登陆回调 */
    fun onThirdLoginCancel()
    /** 重置密码界面被关闭 */
    fun onResetCancelled()
    /** 用验证码重置密码 */
    fun resetPassword(phone: String, countryCode: String, code: String)
    /** 请求发送验证码 */
    fun sendVerifyCode(phone: String, type: Int)
}
