/*
 * Writes an error to logcat at error level under the tag QGError, as "title: msg".
 */
package com.torrora.android.sdk.log

import android.util.Log

object ErrorLogger {
    fun logError(title: String, msg: String) {
        Log.e("QGError", "$title: $msg")
    }
}
