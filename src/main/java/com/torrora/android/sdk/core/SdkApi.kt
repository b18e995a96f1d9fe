/*
 * Logout only clears UserStore's current user, so SdkContext.getUserData then returns null.
 */
package com.torrora.android.sdk.core

import com.torrora.android.sdk.model.UserStore

object SdkApi {
    /** Forgets the current user on this device. */
    fun logout() {
        UserStore.getInstance().currentUser = null
    }
}
