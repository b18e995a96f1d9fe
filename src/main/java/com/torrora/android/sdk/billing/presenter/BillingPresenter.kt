/*
 * Runs the server's side of a payment. createOrder posts the order and, on success, passes the
 * returned order number to the view to start the store flow. verifyPurchase posts what the store
 * sold and tells the view whether the server accepted it.
 */
package com.torrora.android.sdk.billing.presenter

import com.android.billingclient.api.Purchase
import com.torrora.android.sdk.api.ApiCallback
import com.torrora.android.sdk.api.ApiClient
import com.torrora.android.sdk.api.ApiError
import com.torrora.android.sdk.billing.OrderInfo
import com.torrora.android.sdk.billing.OrderManager
import com.torrora.android.sdk.login.api.LoginApi
import com.torrora.android.sdk.mvp.BasePresenter
import org.json.JSONObject

/**
 * The payment screen implements this. The presenter calls it through view?., so a missing view
 * skips the step.
 */
interface BillingView {
    fun launchBilling(goodsId: String, quickOrderId: String)
    fun onCreateOrderFailed(msg: String)
    fun onPurchaseReceived(purchase: Purchase, retry: Boolean)
    fun onVerifyPurchaseFail(purchase: Purchase, responseError: ApiError)
}

/** Creates the server's order for a payment and has the server verify what the store sold. */
class BillingPresenter(view: BillingView) : BasePresenter<BillingView>(view) {

    /**
     * Sent with every verify; it stays empty until setVerifyType is called.
     */
    private var verifyType = ""

    fun setVerifyType(type: String) {
        verifyType = type
    }

    /** The server's order number goes to the billing flow; the game's listener hears the outcome. */
    fun createOrder(orderInfo: OrderInfo, resultListener: ApiCallback<JSONObject>?) {
        val params = JSONObject().put("productOrderId", orderInfo.productOrderId)
            .put("goodsId", orderInfo.goodsId).put("amount", orderInfo.amount)
            .put("orderSubject", orderInfo.orderSubject).put("currency", orderInfo.suggestCurrency)
            .put("extrasParams", orderInfo.extrasParams).put("payType", orderInfo.payType)
        ApiClient.post("order/create", LoginApi.withToken(params), object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // The game's listener hears the result first, then the view starts billing. The
                // data must carry qkOrderNo, or getString throws JSONException on the main thread.
                resultListener?.onSuccess(result)
                view?.launchBilling(orderInfo.goodsId, result.getString("qkOrderNo"))
            }

            override fun onFailed(error: ApiError) {
                resultListener?.onFailed(error)
                view?.onCreateOrderFailed(error.message)
            }
        })
    }

    /** A purchase that is not the current order's is an earlier one found again: a retry. */
    fun verifyPurchase(purchase: Purchase) {
        val qkOrderNo = purchase.accountIdentifiers?.obfuscatedProfileId ?: ""
        // Example: a current order "A" and a purchase carrying "B" give retry true. With no order
        // number on either side, both are "" and retry is false.
        val retry = qkOrderNo != OrderManager.getInstance().getCurrentOrderInfo().qkOrderNo
        val params = JSONObject().put("qkOrderNo", qkOrderNo).put("verifyType", verifyType)
            .put("purchaseData", purchase.originalJson).put("signature", purchase.signature)
        ApiClient.post("order/verify", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view?.onPurchaseReceived(purchase, retry)
            }

            override fun onFailed(error: ApiError) {
                view?.onVerifyPurchaseFail(purchase, error)
            }
        })
    }
}
