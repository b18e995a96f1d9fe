/*
 * Wraps the login answer JSON and reads each field from it at every access, never caching.
 */
package com.torrora.android.sdk.model

import org.json.JSONObject

/** The logged-in user, as the account server's login answer gives it. */
class UserData(private val json: JSONObject) {
    /**
     * optString gives an empty string for a missing field, so these getters never return null.
     */
    val uid: String get() = json.optString("uid")
    val username: String get() = json.optString("username")
    val token: String get() = json.optString("token")
    val openType: String get() = json.optString("openType")

    /**
     * A missing "guest" field reads as false.
     */
    fun isGuest() = json.optBoolean("guest")

    fun toJson() = json
}
