// Stand-in for the Google Play Billing library (a billing service, not rebuilt): only the members
// that BillingManager calls. The store sells any product asked for and answers a purchase flow
// unpaid, as a user cancel; only a test sets `paid`. Owned purchases stay until consumed.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.util.UUID

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {

    object BillingResponseCode {
        const val DEVELOPER_ERROR = 5
        const val ITEM_NOT_OWNED = 8
        const val OK = 0
        const val USER_CANCELED = 1
    }

    object FeatureType {
        const val PRODUCT_DETAILS = "fff"
    }

    object ProductType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    class Builder(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        /**
         * Here enablePendingPurchases changes nothing, and build never checks it; the Google Play
         * Billing library's build throws IllegalArgumentException when pending purchases were not
         * enabled.
         */
        fun enablePendingPurchases() = this
        fun build() = BillingClient(listener ?: throw IllegalArgumentException("Please provide a valid listener"))
    }

    private val handler = Handler(Looper.getMainLooper())
    private var connected = false

    /**
     * Setup always reports OK, and onBillingServiceDisconnected is never called; the library binds
     * to the Play Store service and can report a failed setup or a disconnect.
     */
    fun startConnection(stateListener: BillingClientStateListener) {
        connected = true
        handler.post { stateListener.onBillingSetupFinished(ok()) }
    }

    fun isFeatureSupported(feature: String) =
        if (feature == FeatureType.PRODUCT_DETAILS) ok() else BillingResult(BillingResponseCode.DEVELOPER_ERROR, "unknown feature")

    /**
     * Every owned purchase is returned whatever productType the params hold, even before
     * startConnection; the library lists only the requested type and answers SERVICE_DISCONNECTED
     * when not connected.
     */
    fun queryPurchasesAsync(params: QueryPurchasesParams, responseListener: PurchasesResponseListener) {
        val owned = ownedPurchases.toList()
        handler.post { responseListener.onQueryPurchasesResponse(ok(), owned) }
    }

    /**
     * Details come back for any product id asked for; the library returns only products configured
     * for the app in the store.
     */
    fun queryProductDetailsAsync(params: QueryProductDetailsParams, responseListener: ProductDetailsResponseListener) {
        val details = params.products.map { ProductDetails(it.productId, it.productType) }
        handler.post { responseListener.onProductDetailsResponse(ok(), details) }
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, responseListener: SkuDetailsResponseListener) {
        val details = params.skus.map { SkuDetails(it, params.type) }
        handler.post { responseListener.onSkuDetailsResponse(ok(), details) }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        // Not being connected gives DEVELOPER_ERROR here; the library answers SERVICE_DISCONNECTED
        // and also opens a purchase screen, which this stub never does.
        if (!connected) return BillingResult(BillingResponseCode.DEVELOPER_ERROR, "not connected")
        val productId = params.skuDetails?.sku ?: params.productDetailsParamsList.first().productDetails.productId
        if (!paid) {
            handler.post { listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED, "user canceled"), null) }
            return ok()
        }
        val json = JSONObject().put("productId", productId).put("purchaseToken", UUID.randomUUID().toString())
            .put("obfuscatedAccountId", params.obfuscatedAccountId)
            .put("obfuscatedProfileId", params.obfuscatedProfileId).put("acknowledged", false)
        val purchase = Purchase(json.toString(), "")
        ownedPurchases.add(purchase)
        handler.post { listener.onPurchasesUpdated(ok(), listOf(purchase)) }
        return ok()
    }

    fun consumeAsync(params: ConsumeParams, responseListener: ConsumeResponseListener) {
        val result = finish(params.purchaseToken, consume = true)
        handler.post { responseListener.onConsumeResponse(result, params.purchaseToken) }
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, responseListener: AcknowledgePurchaseResponseListener) {
        val result = finish(params.purchaseToken, consume = false)
        handler.post { responseListener.onAcknowledgePurchaseResponse(result) }
    }

    private fun finish(purchaseToken: String, consume: Boolean): BillingResult {
        val purchase = ownedPurchases.firstOrNull { it.purchaseToken == purchaseToken }
            ?: return BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "item not owned")
        ownedPurchases.remove(purchase)
        if (!consume) {
            ownedPurchases.add(Purchase(JSONObject(purchase.originalJson).put("acknowledged", true).toString(), purchase.signature))
        }
        return ok()
    }

    fun endConnection() {
        connected = false
    }

    private fun ok() = BillingResult(BillingResponseCode.OK, "")

    companion object {
        /** What the store holds for this user. */
        val ownedPurchases = mutableListOf<Purchase>()

        /** Whether the user pays in a purchase flow; false (unpaid) unless a test sets it. */
        var paid = false

        fun newBuilder(context: Context) = Builder(context)
    }
}

class BillingResult(val responseCode: Int, val debugMessage: String)

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: List<ProductDetails>)
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?)
}

fun interface ConsumeResponseListener {
    fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

class Purchase(val originalJson: String, val signature: String) {
    private val json = JSONObject(originalJson)
    val products: List<String> = listOf(json.optString("productId"))
    val purchaseToken: String = json.optString("purchaseToken")
    val isAcknowledged: Boolean = json.optBoolean("acknowledged")
    val accountIdentifiers: AccountIdentifiers? =
        if (json.has("obfuscatedAccountId") || json.has("obfuscatedProfileId")) {
            AccountIdentifiers(json.optString("obfuscatedAccountId", null), json.optString("obfuscatedProfileId", null))
        } else null
}

class AccountIdentifiers(val obfuscatedAccountId: String?, val obfuscatedProfileId: String?)

class ProductDetails(val productId: String, val productType: String) {
    class SubscriptionOfferDetails(val offerToken: String)

    /** Subscriptions offer one plan, bought with its offer token. */
    val subscriptionOfferDetails: List<SubscriptionOfferDetails>? =
        if (productType == BillingClient.ProductType.SUBS) listOf(SubscriptionOfferDetails("$productId-offer")) else null
}

class SkuDetails(val sku: String, val type: String)

// Parameter objects are their own builders: newBuilder().setX(..).build() as in the library.
class QueryPurchasesParams private constructor() {
    var productType = ""
    fun setProductType(productType: String) = apply { this.productType = productType }
    fun build() = this

    companion object {
        fun newBuilder() = QueryPurchasesParams()
    }
}

class QueryProductDetailsParams private constructor() {
    var products = listOf<Product>()
    fun setProductList(products: List<Product>) = apply { this.products = products }
    fun build() = this

    class Product private constructor() {
        var productId = ""
        var productType = ""
        fun setProductId(productId: String) = apply { this.productId = productId }
        fun setProductType(productType: String) = apply { this.productType = productType }
        fun build() = this

        companion object {
            fun newBuilder() = Product()
        }
    }

    companion object {
        fun newBuilder() = QueryProductDetailsParams()
    }
}

class SkuDetailsParams private constructor() {
    var skus = listOf<String>()
    var type = ""
    fun setSkusList(skus: List<String>) = apply { this.skus = skus }
    fun setType(type: String) = apply { this.type = type }
    fun build() = this

    companion object {
        fun newBuilder() = SkuDetailsParams()
    }
}

class BillingFlowParams private constructor() {
    var productDetailsParamsList = listOf<ProductDetailsParams>()
    var skuDetails: SkuDetails? = null
    var obfuscatedAccountId: String? = null
    var obfuscatedProfileId: String? = null
    fun setProductDetailsParamsList(list: List<ProductDetailsParams>) = apply { productDetailsParamsList = list }
    fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }
    fun setObfuscatedAccountId(id: String) = apply { obfuscatedAccountId = id }
    fun setObfuscatedProfileId(id: String) = apply { obfuscatedProfileId = id }
    fun build() = this

    class ProductDetailsParams private constructor() {
        lateinit var productDetails: ProductDetails
        var offerToken: String? = null
        fun setProductDetails(productDetails: ProductDetails) = apply { this.productDetails = productDetails }
        fun setOfferToken(offerToken: String) = apply { this.offerToken = offerToken }
        fun build() = this

        companion object {
            fun newBuilder() = ProductDetailsParams()
        }
    }

    companion object {
        fun newBuilder() = BillingFlowParams()
    }
}

class ConsumeParams private constructor() {
    var purchaseToken = ""
    fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }
    fun build() = this

    companion object {
        fun newBuilder() = ConsumeParams()
    }
}

class AcknowledgePurchaseParams private constructor() {
    var purchaseToken = ""
    fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }
    fun build() = this

    companion object {
        fun newBuilder() = AcknowledgePurchaseParams()
    }
}
