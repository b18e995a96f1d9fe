/*
 * For each ApiClient.post call, exactly one of these two methods runs.
 */
package com.torrora.android.sdk.api

/** Answer of an account server call, delivered on the main thread. */
interface ApiCallback<T> {
    fun onSuccess(result: T)
    fun onFailed(error: ApiError)
}
