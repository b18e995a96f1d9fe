/*
 * Runs GoogleBillingV5Activity's purchase with the billing manager switched to SKU details.
 */
package com.torrora.android.sdk.pay.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/** The same purchase as GoogleBillingV5Activity, for a store without ProductDetails. */
class GoogleBillingV4Activity : GoogleBillingV5Activity() {

    companion object Launcher {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, GoogleBillingV4Activity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The flag is set before super.onCreate so it is in place when the parent's creation runs.
        // If billingManager is null, the safe call sets nothing.
        billingManager?.useSkuDetails = true
        super.onCreate(savedInstanceState)
    }
}
