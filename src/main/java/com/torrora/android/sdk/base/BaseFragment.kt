/*
 * Base class for SDK fragments, built on the platform Fragment. It provides a back hook that hosts
 * can ask, and a requireActivity that throws IllegalStateException when the fragment is not
 * attached.
 */
@file:Suppress("DEPRECATION")

package com.torrora.android.sdk.base

import android.app.Activity
import android.app.Fragment

open class BaseFragment : Fragment() {

    /** The host asks this on back; true when the fragment consumed it. */
    open fun onBackPressed(): Boolean = false

    fun requireActivity(): Activity =
        activity ?: throw IllegalStateException("Fragment $this not attached to an activity.")
}
