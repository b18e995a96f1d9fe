/*
 * Stores the current user as JSON text under one key in the private "qg_user" preferences and
 * rebuilds it on every read.
 */
package com.torrora.android.sdk.model

import android.content.Context
import com.torrora.android.sdk.QGSdk
import org.json.JSONObject

/** Keeps the current user in SharedPreferences, so it outlives the app's process. */
class UserStore private constructor() {

    var currentUser: UserData?
        get() = prefs().getString(KEY_USER, null)?.let { UserData(JSONObject(it)) }
        set(value) {
            // Writing null removes the key, as SharedPreferences treats a null string. apply()
            // updates memory at once and writes to disk later.
            prefs().edit().putString(KEY_USER, value?.toJson()?.toString()).apply()
        }

    /**
     * QGSdk's context is looked up on every access, so this singleton holds no Context of its own.
     */
    private fun prefs() =
        QGSdk.getInstance().context.getSharedPreferences("qg_user", Context.MODE_PRIVATE)

    companion object {
        private const val KEY_USER = "current_user"
        private val instance = UserStore()

        fun getInstance() = instance
    }
}
