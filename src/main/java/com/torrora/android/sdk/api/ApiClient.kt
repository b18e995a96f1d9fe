/*
 * Sends each call on its own new thread and hands the answer back through a main-looper Handler,
 * so callbacks run on the main thread.
 */
package com.torrora.android.sdk.api

import android.os.Handler
import android.os.Looper
import com.torrora.android.sdk.QGSdk
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Posts a JSON request to the account server off the main thread. The server answers
 * {code, msg, data}; code 0 hands data to onSuccess, any other code becomes an ApiError.
 */
object ApiClient {
    fun post(path: String, params: JSONObject, callback: ApiCallback<JSONObject>) {
        val url = QGSdk.getInstance().serverUrl + path
        Thread {
            val answer = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(params.toString().toByteArray()) }
                // HttpURLConnection throws on error statuses, and JSONObject throws on a non-JSON
                // body; both land in the catch.
                JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            } catch (e: Exception) {
                // Any failure becomes a code -1 answer, so the caller hears onFailed with errorId
                // -1 and "network error: ..." instead of an exception.
                JSONObject().put("code", -1).put("msg", "network error: ${e.message}")
            }
            Handler(Looper.getMainLooper()).post {
                // A missing code also counts as -1. Code 0 with no data object still succeeds,
                // with an empty JSONObject.
                if (answer.optInt("code", -1) == 0) {
                    callback.onSuccess(answer.optJSONObject("data") ?: JSONObject())
                } else {
                    callback.onFailed(ApiError(answer.optInt("code", -1), answer.optString("msg")))
                }
            }
        }.start()
    }
}
