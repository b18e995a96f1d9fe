/*
 * message returns errorMessage, so both names read the same text.
 */
package com.torrora.android.sdk.api

/** A refused or failed call: errorId is the server's code, -1 when no answer came. */
class ApiError(val errorId: Int, val errorMessage: String) {
    val message: String get() = errorMessage
}
