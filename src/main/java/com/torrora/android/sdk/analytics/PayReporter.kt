/*
 * Logs one info line per payment under the QGPayReport tag. The line joins the amount, currency,
 * order numbers, goods and subject with the purchase token, and a null purchase prints as null.
 */
package com.torrora.android.sdk.analytics

import android.util.Log
import com.android.billingclient.api.Purchase

/** Pay reports; they go to the log, the analytics services being outside the SDK. */
object PayReporter {
    fun reportPay(
        amount: String, productOrderId: String, qkOrderNo: String, goodsId: String,
        orderSubject: String, currency: String, purchase: Purchase?
    ) {
        Log.i(
            "QGPayReport",
            "pay $amount $currency order=$productOrderId qkOrderNo=$qkOrderNo goods=$goodsId " +
                "subject=$orderSubject purchase=${purchase?.purchaseToken}"
        )
    }
}
