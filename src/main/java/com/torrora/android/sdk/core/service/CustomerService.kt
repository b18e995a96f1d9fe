/*
 * Keeps the customer-service address from init, empty until then. On a click it opens the address
 * in HWWebViewActivity from QGSdk's current activity, with an empty title.
 */
package com.torrora.android.sdk.core.service

import com.torrora.android.sdk.QGSdk
import com.torrora.android.sdk.activity.HWWebViewActivity

/** Opens the customer-service page whose address came with the init config. */
class CustomerService private constructor() {

    var url = ""

    fun onCustomerServiceClicked() {
        HWWebViewActivity.start(QGSdk.getInstance().currentActivity, "", url)
    }

    companion object {
        private val service = CustomerService()

        @JvmStatic
        fun getService() = service
    }
}
