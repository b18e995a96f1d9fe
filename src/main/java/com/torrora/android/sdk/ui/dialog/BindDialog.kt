/*
 * Builds an AlertDialog whose buttons forward to a BindDialogListener; showing the dialog is left
 * to the caller.
 */
package com.torrora.android.sdk.ui.dialog

import android.app.Activity
import android.app.AlertDialog

/** Asks a guest to bind the account: Bind, Cancel and, with showSkip, Skip. */
class BindDialog(activity: Activity, showSkip: Boolean, listener: BindDialogListener) : AlertDialog(activity) {

    interface BindDialogListener {
        fun onConfirm()
        fun onCancel()
        fun onSkip()
    }

    init {
        setMessage("Bind your guest account so that it is not lost.")
        setButton(BUTTON_POSITIVE, "Bind") { _, _ -> listener.onConfirm() }
        setButton(BUTTON_NEGATIVE, "Cancel") { _, _ -> listener.onCancel() }
        // Without showSkip no neutral button is set, so only Bind and Cancel appear. As with any
        // AlertDialog button, each click also dismisses the dialog.
        if (showSkip) {
            setButton(BUTTON_NEUTRAL, "Skip") { _, _ -> listener.onSkip() }
        }
    }
}
