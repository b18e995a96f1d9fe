/*
 * Keeps one current order for the payment screen, plus a map from server order number to order, so
 * a purchase can be matched to the order it paid. setCurrentOrder must come before saveQkOrderNo,
 * which files whatever order is current at that moment.
 */
package com.torrora.android.sdk.billing

import com.torrora.android.sdk.api.ApiCallback
import org.json.JSONObject

/** An order the game asks to pay; qkOrderNo is the SDK server's order number once created. */
class OrderInfo(
    var productOrderId: String,
    var goodsId: String,
    var amount: Double,
    var orderSubject: String = "",
    var suggestCurrency: String = "",
    var extrasParams: String = "",
    var skuType: String = "inapp"
) {
    var qkOrderNo = ""

    /** The pay type sent with the order. */
    var payType = 0
        private set

    fun changeType(type: Int) {
        payType = type
    }
}

/**
 * The order the game set before starting the payment screen, its result listener, and the order
 * numbers that went to the store and are not finished yet.
 */
class OrderManager private constructor() {

    /**
     * Starts as an empty order until the game sets one, so getCurrentOrderInfo never returns null.
     */
    private var currentOrderInfo = OrderInfo("", "", 0.0)
    private var paymentResultListener: ApiCallback<JSONObject>? = null
    private val billingOrders = HashMap<String, OrderInfo>()

    fun setCurrentOrder(orderInfo: OrderInfo, resultListener: ApiCallback<JSONObject>? = null) {
        currentOrderInfo = orderInfo
        paymentResultListener = resultListener
    }

    fun getCurrentOrderInfo() = currentOrderInfo

    fun getPaymentResultListener() = paymentResultListener

    /** Remembers the current order under its server order number. */
    fun saveQkOrderNo(qkOrderNo: String) {
        // Stores a reference to the current order, not a copy; saving the same number again
        // replaces the earlier entry.
        billingOrders[qkOrderNo] = currentOrderInfo
    }

    fun getBillingOrder(qkOrderNo: String): OrderInfo? = billingOrders[qkOrderNo]

    fun removeBillingOrder(orderInfo: OrderInfo) {
        // Removes by value: Collection.remove drops the first entry holding this same object.
        // Objects are compared by identity, because OrderInfo does not override equals.
        billingOrders.values.remove(orderInfo)
    }

    fun removeBillingOrderByNo(qkOrderNo: String) {
        billingOrders.remove(qkOrderNo)
    }

    companion object {
        private val instance = OrderManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
