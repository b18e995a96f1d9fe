/*
 * Gives SDK screens a shared loading dialog, long toasts, and back handling that lets payment
 * screens intercept back.
 */
@file:Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")

package com.torrora.android.sdk.base

import android.app.Activity
import android.app.ProgressDialog
import android.widget.Toast
import com.torrora.android.sdk.payment.PaymentHost

open class BaseActivity : Activity() {

    private var loading: ProgressDialog? = null

    fun showLoading(msg: String) {
        // The dialog is made once and reused, so repeated calls only change its message; back
        // cannot cancel it.
        val dialog = loading ?: ProgressDialog(this).also { loading = it }
        dialog.setCancelable(false)
        dialog.setMessage(msg)
        dialog.show()
    }

    fun dismissLoading() {
        // Does nothing when showLoading was never called.
        loading?.dismiss()
    }

    fun showLongToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }

    /** A payment screen decides itself whether back may cancel it. */
    override fun onBackPressed() {
        if (this is PaymentHost.PaymentEvents) {
            onCancelRequested()
        } else {
            super.onBackPressed()
        }
    }
}
