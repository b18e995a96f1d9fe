/*
 * Groups the callback that a payment screen uses to answer the back key.
 */
package com.torrora.android.sdk.payment

interface PaymentHost {
    /** A payment screen's answer to the back key. */
    interface PaymentEvents {
        fun onCancelRequested()
    }
}
