/*
 * Wraps one BillingClient per startConnection and keeps the state the steps share: the product
 * read last, whether it is in-app or a subscription, and the listener for the running purchase
 * flow. Calls must come in order: startConnection first, then queryPurchases or
 * fetchProductDetails, which set the in-app flag and store the product. launchBillingFlow comes
 * next, and its result arrives later through onPurchasesUpdated. completePurchase reads the in-app
 * flag left by the last query, and every call goes through client?., so nothing happens before
 * connecting or after endConnection.
 */
package com.torrora.android.sdk.billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import java.lang.ref.WeakReference

/**
 * Google Play Billing for the payment screen: connects, finds unfinished purchases, reads the
 * product, runs the purchase flow with the SDK's order number as obfuscatedProfileId, and consumes
 * (in-app) or acknowledges (subscription) a purchase once the server has verified it.
 */
class BillingManager {

    interface ConnectionListener {
        fun onConnected()
        fun onConnectFailed(message: String)
    }

    interface PurchaseQueryListener {
        fun onPurchaseFound(purchase: Purchase)
        fun onNoPurchase()
    }

    interface PurchaseFlowListener {
        fun onCancel()
        fun onPurchase(purchase: Purchase)
        fun onError(message: String)
    }

    /** Set for a store without ProductDetails: products are read as SkuDetails instead. */
    var useSkuDetails = false

    /**
     * Null before startConnection and after endConnection. Every use goes through ?., so calls in
     * that state do nothing and call no listener.
     */
    private var client: BillingClient? = null
    /**
     * Holds the listener of the latest launchBillingFlow; store updates that arrive without one
     * are dropped.
     */
    private var flowListener: PurchaseFlowListener? = null
    /**
     * queryPurchases and fetchProductDetails write this, and completePurchase reads it to choose
     * consume or acknowledge. It stays true until one of them says otherwise.
     */
    private var inApp = true
    /**
     * fetchProductDetails keeps these for launchBillingFlow. Each fetch replaces the field for its
     * own path, setting it to null when nothing is found.
     */
    private var productDetails: ProductDetails? = null
    private var skuDetails: SkuDetails? = null

    fun startConnection(activity: Activity, listener: ConnectionListener) {
        val client = BillingClient.newBuilder(activity)
            .setListener { result, purchases -> onPurchasesUpdated(result, purchases) }
            .enablePendingPurchases()
            .build()
        this.client = client
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    listener.onConnected()
                } else {
                    listener.onConnectFailed(billingResult.debugMessage)
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    /** True when products can be read: by ProductDetails, or by SkuDetails when so set. */
    fun checkProductDetailsSupport(context: Context, callback: (Boolean) -> Unit) {
        // With no client, the ?. chain yields null, which is not OK, so the answer is false unless
        // useSkuDetails is set.
        callback(
            useSkuDetails || client?.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS)
                ?.responseCode == BillingResponseCode.OK
        )
    }

    fun queryPurchases(context: Context, isInApp: Boolean, listener: WeakReference<PurchaseQueryListener>) {
        inApp = isInApp
        val params = QueryPurchasesParams.newBuilder().setProductType(productType(isInApp)).build()
        // Only the first owned purchase is reported. The listener is held weakly, so if it has
        // been collected the answer is dropped.
        client?.queryPurchasesAsync(params) { _, purchases ->
            val purchase = purchases.firstOrNull()
            if (purchase != null) listener.get()?.onPurchaseFound(purchase) else listener.get()?.onNoPurchase()
        }
    }

    fun fetchProductDetails(productId: String, isInApp: Boolean, callback: (Boolean, ProductDetails?, String) -> Unit) {
        inApp = isInApp
        if (useSkuDetails) {
            val params = SkuDetailsParams.newBuilder().setSkusList(listOf(productId))
                .setType(productType(isInApp)).build()
            client?.querySkuDetailsAsync(params) { result, list ->
                skuDetails = list?.firstOrNull()
                answerProduct(result, productId, skuDetails != null, null, callback)
            }
            return
        }
        val product = QueryProductDetailsParams.Product.newBuilder().setProductId(productId)
            .setProductType(productType(isInApp)).build()
        val params = QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()
        client?.queryProductDetailsAsync(params) { result, list ->
            productDetails = list.firstOrNull()
            answerProduct(result, productId, productDetails != null, productDetails, callback)
        }
    }

    private fun answerProduct(
        result: BillingResult, productId: String, found: Boolean, details: ProductDetails?,
        callback: (Boolean, ProductDetails?, String) -> Unit
    ) {
        when {
            // A store error takes precedence over not-found: its debug message goes to the
            // callback with found set to false.
            result.responseCode != BillingResponseCode.OK -> callback(false, null, result.debugMessage)
            !found -> callback(false, null, "product $productId not found")
            else -> callback(true, details, "")
        }
    }

    fun launchBillingFlow(
        activity: Activity, goodsId: String, accountId: String, qkOrderNo: String,
        listener: PurchaseFlowListener
    ) {
        flowListener = listener
        val builder = BillingFlowParams.newBuilder()
            .setObfuscatedAccountId(accountId)
            .setObfuscatedProfileId(qkOrderNo)
        val sku = skuDetails
        // SkuDetails are used only when that mode is on and a fetch found one. Otherwise
        // ProductDetails must be present, or onError reports the product as not read.
        if (useSkuDetails && sku != null) {
            builder.setSkuDetails(sku)
        } else {
            val details = productDetails ?: return listener.onError("product $goodsId not read")
            val params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
            // A subscription takes its first offer's token. An in-app product has no subscription
            // offers, so no token is set.
            details.subscriptionOfferDetails?.firstOrNull()?.let { params.setOfferToken(it.offerToken) }
            builder.setProductDetailsParamsList(listOf(params.build()))
        }
        val result = client?.launchBillingFlow(activity, builder.build())
        // An OK result only means the store screen opened; the outcome comes later through
        // onPurchasesUpdated.
        if (result != null && result.responseCode != BillingResponseCode.OK) {
            listener.onError(result.debugMessage)
        }
    }

    private fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        val listener = flowListener ?: return
        val purchase = purchases?.firstOrNull()
        // Cancel is checked first. OK with an empty list falls through to onError with the store's
        // message.
        when {
            result.responseCode == BillingResponseCode.USER_CANCELED -> listener.onCancel()
            result.responseCode == BillingResponseCode.OK && purchase != null -> listener.onPurchase(purchase)
            else -> listener.onError(result.debugMessage)
        }
    }

    /** Consumes an in-app purchase or acknowledges a subscription, so the store counts it done. */
    fun completePurchase(activity: Activity, purchase: Purchase, callback: (Boolean, String) -> Unit) {
        // Relies on inApp from the last query. For example, after fetchProductDetails(id, false)
        // the purchase is acknowledged, not consumed.
        if (inApp) {
            val params = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            client?.consumeAsync(params) { result, _ ->
                callback(result.responseCode == BillingResponseCode.OK, result.debugMessage)
            }
        } else {
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            client?.acknowledgePurchase(params) { result ->
                callback(result.responseCode == BillingResponseCode.OK, result.debugMessage)
            }
        }
    }

    /** An order the server already counts as paid was delivered: the store's purchase is finished. */
    fun handleVerifyError(activity: Activity, purchase: Purchase, errorId: Int) {
        // Only code 2 finishes the store purchase, and its outcome is ignored. Other errors leave
        // the purchase open, so a later queryPurchases finds it again.
        if (errorId == ORDER_ALREADY_PAID) {
            completePurchase(activity, purchase) { _, _ -> }
        }
    }

    fun endConnection() {
        client?.endConnection()
        client = null
    }

    private fun productType(isInApp: Boolean) =
        if (isInApp) BillingClient.ProductType.INAPP else BillingClient.ProductType.SUBS

    companion object {
        /** The account server's code for verifying an order that is already paid. */
        const val ORDER_ALREADY_PAID = 2
    }
}
