/*
 * Drives purchases from the game's side against the account server and the BillingClient statics
 * that the tests set. Each test inits, usually logs in as a guest, sets an order and starts a
 * payment screen. It then checks the game callbacks, the order the server stored, and what the
 * store still owns. BillingClient.paid decides whether the billing flow returns a purchase, and
 * ownedPurchases holds the purchases the store reports as owned.
 */
package com.torrora.android.sdk.billing

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.torrora.android.sdk.QGSdk
import com.torrora.android.sdk.SdkTest
import com.torrora.android.sdk.api.ApiCallback
import com.torrora.android.sdk.api.ApiError
import com.torrora.android.sdk.login.api.LoginApi
import com.torrora.android.sdk.pay.activity.GoogleBillingV4Activity
import com.torrora.android.sdk.pay.activity.GoogleBillingV5Activity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

class BillingTest : SdkTest() {

    @Before
    fun emptyStore() {
        // These statics outlive each test instance, so they are reset before every test.
        BillingClient.paid = false
        BillingClient.ownedPurchases.clear()
    }

    private fun logIn() {
        // Orders must be made as a logged-in user. The login's own onSuccess is cleared so it does
        // not mix with the payment calls.
        LoginApi.guestLogin(recorder<ApiCallback<JSONObject>>())
        awaitCall("onSuccess")
        calls.clear()
    }

    /**
     * skuType defaults to "inapp"; the V4 test passes "subs".
     */
    private fun order(skuType: String = "inapp") = OrderInfo("game-1", "gem_100", 0.99, "100 gems", "USD", "extra", skuType)

    /** The game sets its callbacks and the order, then starts the payment screen. */
    private fun pay(order: OrderInfo, start: (Activity) -> Unit = GoogleBillingV5Activity::start): ActivityController<out Activity> {
        // Every pay installs fresh recorders, so each screen's calls land in the shared lists.
        QGSdk.getInstance().callbackProxy = recorder()
        QGSdk.getInstance().gsCallbackProxy = recorder()
        OrderManager.getInstance().setCurrentOrder(order, recorder())
        start(host)
        val intent = shadowOf(host).nextStartedActivity
        // The activity class comes from the started intent, so the same helper drives both the V4
        // and V5 screens.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup()
    }

    /**
     * single() throws unless exactly one order is on the server, which the tests rely on.
     */
    private fun serverOrder() = server.orders.values.single()

    @Test
    fun unpaidFlowEndsAsTheUsersCancel() {
        initSdk()
        logIn()
        val screen = pay(order()).get()
        // With paid false, the flow ends as a user cancel that carries the order number the server
        // issued.
        val cancel = awaitCall("onPayCancel")
        val qkOrderNo = server.orders.keys.single()
        assertEquals("onPayCancel(game-1,$qkOrderNo,cancel)", cancel)
        // The order callback's onSuccess is recorded first, which shows the server order exists
        // before billing starts.
        assertEquals("onSuccess({\"qkOrderNo\":\"$qkOrderNo\"})", calls.first())
        assertEquals(30, serverOrder().getInt("payType"))
        assertFalse(serverOrder().getBoolean("paid"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun paidPurchaseIsVerifiedConsumedAndReported() {
        initSdk()
        logIn()
        BillingClient.paid = true
        val screen = pay(order()).get()
        awaitCall("onPaySuccessWithPurchase")
        val qkOrderNo = server.orders.keys.single()
        assertTrue(calls.contains("onPaySuccess(game-1,$qkOrderNo,gem_100,extra)"))
        assertEquals("SIGNATURE-V3", serverOrder().getString("verifyType"))
        assertTrue(serverOrder().getBoolean("paid"))
        // An empty store shows the in-app purchase was consumed.
        assertTrue(BillingClient.ownedPurchases.isEmpty())
        assertTrue(ShadowLog.getLogsForTag("QGPayReport").single().msg.contains("qkOrderNo=$qkOrderNo"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun unfinishedPurchaseIsVerifiedFirstAndOnlyOnce() {
        initSdk()
        logIn()
        pay(order())
        awaitCall("onPayCancel")
        val qkOrderNo = server.orders.keys.single()
        val purchase = Purchase(
            JSONObject().put("productId", "gem_100").put("purchaseToken", "t-1").put("obfuscatedProfileId", qkOrderNo).toString(), ""
        )
        BillingClient.ownedPurchases.add(purchase)
        calls.clear()
        pay(order())
        // The next pay settles the leftover purchase. serverOrder() would throw if this pay had
        // left a second order on the server.
        awaitCall("onPaySuccessWithPurchase")
        assertTrue(serverOrder().getBoolean("paid"))
        assertTrue(BillingClient.ownedPurchases.isEmpty())

        BillingClient.ownedPurchases.add(purchase)
        calls.clear()
        pay(order())
        // Verifying the same order a second time fails with an empty order number, yet the
        // purchase is still consumed.
        assertEquals("onPayFailed(game-1,,order already paid)", awaitCall("onPayFailed"))
        assertTrue(BillingClient.ownedPurchases.isEmpty())
    }

    @Test
    fun refusedOrderEndsInPayFailed() {
        initSdk()
        val screen = pay(order()).get()
        // Without a login the server refuses the order, and the first recorded call's argument is
        // the ApiError.
        assertEquals("onPayFailed(game-1,,not logged in)", awaitCall("onPayFailed"))
        assertEquals("not logged in", (args.first()[0] as ApiError).errorMessage)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun singleGameIsToldOnceBeforeVerifying() {
        initSdk("isSingleGame")
        logIn()
        BillingClient.paid = true
        val screen = pay(order()).get()
        // Only finishing is awaited here, so the counts below would catch a second report.
        await { screen.isFinishing }
        assertEquals("SINGLEPLAYERGAME-V3", serverOrder().getString("verifyType"))
        assertEquals(1, calls.count { it.startsWith("onPaySuccess(") })
        assertEquals(1, calls.count { it.startsWith("onPaySuccessWithPurchase(") })
    }

    @Test
    fun adSwitchReportsSuccessWithoutBilling() {
        initSdk("adZhifuSwt")
        logIn()
        val screen = pay(order()).get()
        // The sleep lets any late answer arrive, and await { true } idles the looper once, so the
        // exact list below would show an extra call.
        Thread.sleep(200)
        await { true }
        assertEquals(listOf("onPaySuccess(game-1,,gem_100,extra)"), calls)
        assertTrue(server.orders.isEmpty())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun backCancelsOnlyBeforeTheBillingFlowStarts() {
        initSdk()
        logIn()
        val first = pay(order())
        // Back right after setup, before the order answer is processed, cancels with an empty
        // order number.
        first.get().onBackPressed()
        assertEquals(listOf("onPayCancel(game-1,,cancel)"), calls)
        first.pause().stop().destroy()

        BillingClient.paid = true
        calls.clear()
        val second = pay(order()).get()
        // Once the order number is set, the billing flow is under way and back must not cancel it.
        await { OrderManager.getInstance().getCurrentOrderInfo().qkOrderNo.isNotEmpty() }
        second.onBackPressed()
        awaitCall("onPaySuccessWithPurchase")
        assertFalse(calls.any { it.startsWith("onPayCancel") })
    }

    @Test
    fun storeWithoutProductDetailsPaysThroughV4() {
        initSdk()
        logIn()
        BillingClient.paid = true
        pay(order("subs"), GoogleBillingV4Activity::start)
        awaitCall("onPaySuccessWithPurchase")
        assertEquals("SUBSCRIPTIONS-V3", serverOrder().getString("verifyType"))
        // A subscription is acknowledged and stays owned instead of being consumed.
        assertTrue(BillingClient.ownedPurchases.single().isAcknowledged)
    }
}
