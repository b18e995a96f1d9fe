package com.torrora.android.sdk.login

/** 绑定回调 */
interface BindCallback {
    /** 绑定成功回调 */
    fun onBindSuccess(
            openId: String,
            openToken: String,
            openNick: String,
            openType: String,
            eventName: String
    )
    /**
     * 绑定失败回调
     *
     * @param errMsg 错误信息描述
     */
    fun onBindError(errMsg: String)
    /** 取消绑定回调 */
    fun onBindCancel()
    /** 跳过绑定回调 */
    fun onBindSkip()
}
