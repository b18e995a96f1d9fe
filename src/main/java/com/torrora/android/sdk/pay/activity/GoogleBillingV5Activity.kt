/*
 * Runs a Google Play purchase for the order held as OrderManager's current order info, and reports
 * the result to the game through the QGSdk callback proxies. onCreate picks the verify type and
 * connects BillingManager. Once connected, it checks for earlier purchases of the same type,
 * fetches product details, has the presenter create a server order, and receives launchBilling to
 * open the Play flow. Purchases from that flow come back through WeakPurchaseListener and are sent
 * to presenter verification; onPurchaseReceived then completes the purchase and reports success.
 * Every exit ends in finishActivity, and failure or cancel first notify the game through
 * finishWithError or cancelPayment.
 */
package com.torrora.android.sdk.pay.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.android.billingclient.api.Purchase
import com.torrora.android.sdk.QGSdk
import com.torrora.android.sdk.R
import com.torrora.android.sdk.analytics.PayReporter
import com.torrora.android.sdk.payment.PaymentHost
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrora.android.sdk.api.ApiError
import com.torrora.android.sdk.billing.BillingManager
import com.torrora.android.sdk.billing.OrderManager
import com.torrora.android.sdk.billing.presenter.BillingPresenter
import com.torrora.android.sdk.billing.presenter.BillingView
import com.torrora.android.sdk.core.ConfigManager
import com.torrora.android.sdk.core.SdkContext
import com.torrora.android.sdk.log.ErrorLogger
import java.lang.ref.WeakReference

private const val TAG = "QGPayBillingV5Act"

open class GoogleBillingV5Activity : MvpBaseActivity<BillingPresenter>(), BillingView,
    PaymentHost.PaymentEvents {
    /**
     * Nullable so onDestroy can drop it; callbacks that arrive after teardown then hit a null and
     * do nothing.
     */
    protected var billingManager: BillingManager? = BillingManager()
    /**
     * Set in onCreate before any billing call, and false only when the current order's skuType is
     * "subs"; it chooses in-app or subscription queries, handling and verify type.
     */
    private var isInApp: Boolean = true

    /**
     * The intent carries no extras, because the activity reads everything from OrderManager's
     * current order, which must be filled in before calling this.
     */
    companion object Launcher {
        fun start(activity: Activity) {
            val intent = Intent(activity, GoogleBillingV5Activity::class.java)
            activity.startActivity(intent)
        }
    }


    private fun handlePurchase(purchase: Purchase) {
        purchase.accountIdentifiers?.let {
            if (it.obfuscatedProfileId.isNullOrEmpty()) {
                // This only leaves the let block; the isInApp branches below still run.
                return@let
            }
            OrderManager.getInstance().getBillingOrder(it.obfuscatedProfileId)?.apply {
                OrderManager.getInstance().removeBillingOrder(this)
            }
        }
        if (!isInApp) {
            if (!purchase.isAcknowledged) {
                if (purchase.accountIdentifiers == null
                    || purchase.accountIdentifiers!!.obfuscatedProfileId.isNullOrEmpty()
                ) {
                    // The completion result is ignored, so the payment is reported as failed
                    // whatever completePurchase returns.
                    billingManager?.completePurchase(
                        this,
                        purchase
                    ) { _, _ -> }
                    finishWithError("you already had the sku")
                } else {
                    presenter.verifyPurchase(purchase)
                }
            } else {
                // 查询继续订阅
                querySkuDetail()
            }
        } else {
            presenter.verifyPurchase(purchase)
        }
    }


    /**
     * Handles a purchase returned by the launched flow. Its profile id is saved as the quick order
     * number. Single-player games get onPaySuccess and onPaySuccessWithPurchase before
     * verification, and every game then goes through verifyPurchase. A purchase without a profile
     * id fails the payment.
     */
    private fun handlePurchaseSuccess(purchase: Purchase) {

        purchase.accountIdentifiers?.obfuscatedProfileId?.let { obfuscatedProfileId ->
            OrderManager.getInstance().saveQkOrderNo(obfuscatedProfileId)
            if (SdkContext.getLocalConfig().productConfig.isSingleGame) { // 单机，可以直接回调游戏，游戏发货后再重新验证
                uploadPayInfo(purchase)
                Log.d(TAG, "singlePlay, callback app")
                val orderInfo = OrderManager.getInstance().getCurrentOrderInfo()
                QGSdk.getInstance().callbackProxy
                    .onPaySuccess(
                        orderInfo.productOrderId,
                        orderInfo.qkOrderNo,
                        orderInfo.goodsId,
                        orderInfo.extrasParams
                    )
                QGSdk.getInstance().gsCallbackProxy
                    .onPaySuccessWithPurchase(
                        orderInfo.productOrderId,
                        orderInfo.qkOrderNo,
                        purchase
                    )
            }
            presenter.verifyPurchase(purchase)
        } ?: finishWithError("purchase obfuscatedProfileId is null")
    }

    /**
     * Holds the activity weakly so the billing callback does not keep a finished activity alive;
     * if the activity is gone, the events are dropped.
     */
    class WeakPurchaseListener(activity: GoogleBillingV5Activity) :
        BillingManager.PurchaseFlowListener {
        private val activityRef =
            WeakReference<GoogleBillingV5Activity>(activity)

        override fun onCancel() {
            activityRef.get()?.cancelPayment()
        }

        override fun onPurchase(purchase: Purchase) {
            activityRef.get()?.apply {
                // Loading stays on screen while the asynchronous verification runs.
                showLoading("")
                handlePurchaseSuccess(purchase)
            }
        }

        override fun onError(message: String) {
            activityRef.get()
                ?.finishWithError(message)
        }

    }

    /**
     * Reports a purchase to PayReporter and then removes its stored billing order. When retry is
     * set and oldSandboxVerifyReq is on, the order is removed without a report. Exceptions are
     * only logged, so a reporting failure never stops the payment flow.
     */
    private fun uploadPayInfo(data: Purchase, retry: Boolean = false) {
        Log.d(TAG, "uploadPayInfo ${data.products[0]}")
        data.accountIdentifiers?.apply {
            if (this.obfuscatedProfileId.isNullOrEmpty()) {
                return@apply
            }

            try {
                if (retry && ConfigManager.getInstance().oldSandboxVerifyReq) {
                    Log.d(TAG, "uploadPayInfo skip sandbox order")
                    OrderManager.getInstance().removeBillingOrderByNo(obfuscatedProfileId)
                    return@apply
                }

                val orderInfo = OrderManager.getInstance().getCurrentOrderInfo()
                // 先用本地
                var productOrderId = orderInfo.productOrderId
                // A stored billing order for this profile id overrides the current order's
                // productOrderId, so a purchase left from an earlier order is reported under its
                // own id.
                OrderManager.getInstance().getBillingOrder(obfuscatedProfileId)
                    ?.productOrderId?.let { productOrderId = it }

                PayReporter.reportPay(
                    orderInfo.amount.toString(),
                    productOrderId,
                    obfuscatedProfileId,
                    orderInfo.goodsId,
                    orderInfo.orderSubject,
                    orderInfo.suggestCurrency,
                    data
                )
                OrderManager.getInstance().removeBillingOrderByNo(obfuscatedProfileId)
            } catch (e: Exception) {
                Log.e(TAG, "uploadPayInfo exception: ${e.message}")
            }

        }
    }

    /**
     * Tells the game the payment was cancelled, using the current order's ids and the reason
     * "cancel", then closes.
     */
    private fun cancelPayment() {
        QGSdk.getInstance().callbackProxy
            .onPayCancel(
                OrderManager.getInstance().getCurrentOrderInfo().productOrderId,
                OrderManager.getInstance().getCurrentOrderInfo().qkOrderNo,
                "cancel"
            )
        finishActivity()
    }

    private fun finishActivity() {
        // dismissLoading may throw once the activity is going away; catching here makes sure
        // finish is still reached.
        try {
            dismissLoading()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        finish()
    }

    /**
     * If the device lacks ProductDetails support, the V4 activity takes over and this one closes.
     * Otherwise earlier purchases of the same type are handled before a new order starts: one
     * found goes to handlePurchase, none goes to querySkuDetail.
     */
    private fun queryProductDetails() {
        billingManager?.checkProductDetailsSupport(applicationContext) {
            if (!it) {
                Log.w(TAG, "not support ProductDetail")
                GoogleBillingV4Activity.start(this@GoogleBillingV5Activity)
                finishActivity()
            } else {
                billingManager?.queryPurchases(
                    applicationContext,
                    isInApp,
                    WeakReference(object : BillingManager.PurchaseQueryListener {
                        override fun onPurchaseFound(purchase: Purchase) {
                            handlePurchase(purchase)
                        }

                        override fun onNoPurchase() {
                            querySkuDetail()
                        }
                    })
                )
            }
        }
    }

    /**
     * Fetches product details for the current goodsId. On success the presenter creates the server
     * order, which leads to launchBilling. On failure the toast and the failure report run on the
     * UI thread.
     */
    private fun querySkuDetail() {
        Log.d(TAG, "querySkuDetail")
        val skuId = OrderManager.getInstance().getCurrentOrderInfo().goodsId
        billingManager?.fetchProductDetails(skuId, isInApp) { ok, _, error ->
            if (ok) {
                presenter.createOrder(
                    OrderManager.getInstance().getCurrentOrderInfo(),
                    OrderManager.getInstance().getPaymentResultListener()
                )
            } else {
                runOnUiThread {
                    showLongToast(error)
                    finishWithError(error)
                }
            }
        }
    }

    /**
     * Completes the purchase through billingManager. Non-single-player games fail on an
     * unsuccessful completion; otherwise they report the pay info and send both success callbacks.
     * Single-player games skip this, because handlePurchaseSuccess already told the game.
     */
    override fun onPurchaseReceived(purchase: Purchase, retry: Boolean) {
        billingManager?.completePurchase(
            this,
            purchase
        ) { success, message ->
            if(!SdkContext.getLocalConfig().productConfig.isSingleGame) {
                if (!success) {
                    finishWithError(message)
                    return@completePurchase
                }
                uploadPayInfo(purchase, retry)
                runOnUiThread {
                    val orderInfo = OrderManager.getInstance().getCurrentOrderInfo()
                    QGSdk.getInstance().callbackProxy.onPaySuccess(
                        orderInfo.productOrderId,
                        orderInfo.qkOrderNo,
                        orderInfo.goodsId,
                        orderInfo.extrasParams
                    )
                    QGSdk.getInstance().gsCallbackProxy.onPaySuccessWithPurchase(
                        orderInfo.productOrderId,
                        orderInfo.qkOrderNo,
                        purchase
                    )
                }
            }
            // Reached for single-player games whatever the result, and for other games only after
            // success; the failure branch already closed the activity through finishWithError.
            finishActivity()
        }
    }

    /**
     * A positive errorId is passed to billingManager.handleVerifyError, and exceptions from that
     * are only logged. Single-player games close without onPayFailed because the game was already
     * told of success; other games get the failure callback.
     */
    override fun onVerifyPurchaseFail(purchase: Purchase, responseError: ApiError) {

        try {
            if (responseError.errorId > 0) {
                billingManager?.handleVerifyError(
                    this,
                    purchase,
                    responseError.errorId
                )
            }
        } catch (e: Exception) {
            Log.w(TAG, "onVerifyPurchaseFail getErrorId exception ${e.message}")
        }

        val errorMsg = responseError.errorMessage
        showLongToast(errorMsg)
        ErrorLogger.logError("verify purchase failed", errorMsg)
        if (SdkContext.getLocalConfig().productConfig.isSingleGame) {
            finishActivity()
        } else {
            finishWithError(errorMsg)
        }
    }


    /**
     * Called once the server order exists. It stores and persists quickOrderId as the current
     * order's qkOrderNo and launches the Play flow with the user's uid, or "" when there is no
     * user. Any Throwable from the launch fails the payment.
     */
    override fun launchBilling(goodsId: String, quickOrderId: String) {
        OrderManager.getInstance().getCurrentOrderInfo().qkOrderNo = quickOrderId
        dismissLoading()
        OrderManager.getInstance().saveQkOrderNo(quickOrderId)
        val userInfo = SdkContext.getUserData()
        val accountId = userInfo?.uid ?: ""
        try {
            billingManager?.launchBillingFlow(
                this,
                goodsId,
                accountId,
                quickOrderId,
                WeakPurchaseListener(this)
            )
        } catch (e: Throwable) {
            Log.w(TAG, "launchBilling ${e.message}")
            finishWithError(e.message ?: e.toString())
        }

        // Set whether or not the launch succeeded; from here on onCancelRequested does nothing, so
        // a cancel can only come through WeakPurchaseListener.onCancel.
        cancelable = false
    }

    /**
     * Sends onPayFailed with the current order's ids and the message, then closes; every failure
     * path uses this.
     */
    private fun finishWithError(errorMsg: String) {
        Log.d(TAG, "finishActivityForError: $errorMsg")
        QGSdk.getInstance().callbackProxy
            .onPayFailed(
                OrderManager.getInstance().getCurrentOrderInfo().productOrderId,
                OrderManager.getInstance().getCurrentOrderInfo().qkOrderNo,
                errorMsg
            )
        finishActivity()
    }

    /**
     * Picks the verify type: SIGNATURE-V3 for in-app, SUBSCRIPTIONS-V3 for subscriptions, and
     * SINGLEPLAYERGAME-V3 for single-player games of either kind. When adZhifuSwt is on, it
     * reports a pay with an empty order number and no purchase, sends onPaySuccess and returns
     * before any billing connection.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)
        showLoading("")
        OrderManager.getInstance().getCurrentOrderInfo().changeType(30)
        isInApp = !("subs" == OrderManager.getInstance().getCurrentOrderInfo().skuType)
        presenter.setVerifyType(if (isInApp) "SIGNATURE-V3" else "SUBSCRIPTIONS-V3")
        SdkContext.getLocalConfig().let {
            if (it.productConfig.isSingleGame) {
                presenter.setVerifyType("SINGLEPLAYERGAME-V3")
            }
            if (it.productConfig.adZhifuSwt) {
                val info = OrderManager.getInstance().getCurrentOrderInfo()
                Log.d(TAG, "pay report test $info")
                PayReporter.reportPay(
                    info.amount.toString(),
                    info.productOrderId, "",
                    info.goodsId,
                    info.orderSubject,
                    info.suggestCurrency, null
                )
                QGSdk.getInstance().callbackProxy?.onPaySuccess(
                    info.productOrderId,
                    "",
                    info.goodsId,
                    info.extrasParams
                )
                finishActivity()
                return
            }
        }
        // Billing work starts only once the connection is up; a failed connection fails the
        // payment.
        billingManager?.startConnection(this, object : BillingManager.ConnectionListener {
            override fun onConnected() {
                queryProductDetails()
            }

            override fun onConnectFailed(message: String) {
                finishWithError(message)
            }
        })
    }

    /**
     * Ends the billing connection and drops the manager, so later billing callbacks on
     * billingManager find null.
     */
    override fun onDestroy() {
        super.onDestroy()
        billingManager?.endConnection()
        billingManager = null
    }


    override fun createPresenter(): BillingPresenter {
        return BillingPresenter(this)
    }

    /**
     * A failed server order shows the message, logs it and fails the payment.
     */
    override fun onCreateOrderFailed(msg: String) {
        showLongToast(msg)
        ErrorLogger.logError("create order failed", msg)
        finishWithError(msg)
    }


    /**
     * True until launchBilling, so the host can cancel only while the loading and order steps run.
     */
    private var cancelable: Boolean = true
    override fun onCancelRequested() {
        if(cancelable) {
            cancelPayment()
        }
    }
}
