/*
 * Holds one click listener. Setting another replaces it, and clicks that arrive before one is set
 * are dropped.
 */
package com.torrora.android.sdk.core

import android.view.View

/** Hands the game's menu clicks to the listener the SDK set. */
object ActionDispatcher {

    private var viewClickListener: ((View?, Int) -> Unit)? = null

    fun setViewClickListener(listener: (View?, Int) -> Unit) {
        viewClickListener = listener
    }

    /** The game's menu calls this with the clicked view and the item's index. */
    fun dispatchViewClick(view: View?, index: Int) {
        viewClickListener?.invoke(view, index)
    }
}
