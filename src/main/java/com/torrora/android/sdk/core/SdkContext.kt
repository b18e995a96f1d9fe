/*
 * Shares one LocalConfig and the init flag across the SDK, and getSettings and getLocalConfig
 * return that same object. The user is not stored here but read from UserStore on each call, so a
 * logout takes effect at once.
 */
package com.torrora.android.sdk.core

import com.torrora.android.sdk.model.UserData
import com.torrora.android.sdk.model.UserStore

/** The SDK's state: whether init succeeded, the current user and the local config. */
object SdkContext {

    private var initSuccess = false
    private var bindHelpPending = false
    private val localConfig = LocalConfig()

    fun isInitSuccess() = initSuccess

    fun setInitSuccess(success: Boolean) {
        initSuccess = success
    }

    fun setBindHelpPending(pending: Boolean) {
        bindHelpPending = pending
    }

    fun getUserData(): UserData? = UserStore.getInstance().currentUser

    fun getSettings() = localConfig

    fun getLocalConfig() = localConfig
}
