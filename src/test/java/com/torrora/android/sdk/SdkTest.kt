/*
 * Base class for the SDK tests. Each test gets a fresh AccountServer and host Activity, and every
 * SDK callback is a recorder proxy that appends to the shared calls and args lists. Tests call
 * initSdk, drive the UI or the API, and then wait with await or awaitCall, because server answers
 * come back on the main looper.
 */
package com.torrora.android.sdk

import android.app.Activity
import android.os.Looper
import android.view.View
import com.torrora.android.sdk.api.ApiCallback
import com.torrora.android.sdk.core.SdkContext
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.AccountServer
import java.lang.reflect.Proxy

/** Starts the stand-in account server and a game activity; records what reaches recorders. */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTest {
    lateinit var server: AccountServer
    lateinit var host: Activity
    /**
     * Every recorder appends here in call order, and args[i] holds the arguments of calls[i].
     */
    val calls = mutableListOf<String>()
    val args = mutableListOf<Array<Any?>>()

    @Before
    fun startServer() {
        server = AccountServer()
        // The login config is a process-wide singleton, so its switches are reset before each
        // test.
        QGSdk.getInstance().loginConfig.isNoLoginView = false
        QGSdk.getInstance().loginConfig.noAutoLogin = false
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun stopServer() = server.stop()

    /** An implementation of T that records each call as "name(arg,arg)". */
    inline fun <reified T> recorder(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, m, a ->
        when (m.name) {
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === a[0]
            "toString" -> "recorder"
            else -> {
                // Arguments print with toString, and null prints as "null". For example,
                // onPayCancel("game-1", "", "cancel") records "onPayCancel(game-1,,cancel)".
                calls += m.name + (a ?: arrayOf()).joinToString(",", "(", ")")
                args += a ?: arrayOf()
                // Every recorded method returns null, so a recorder fits only interfaces whose
                // methods return void or an object type.
                null
            }
        }
    } as T

    /** Inits the SDK against the server with these config switches on, as the game does. */
    fun initSdk(vararg switches: String) {
        // Switches stay in server.config for the rest of the test, so a later initSdk still sees
        // earlier switches unless they are reset.
        switches.forEach { server.config.put(it, true) }
        QGSdk.getInstance().init(host, server.url, recorder(), recorder<ApiCallback<JSONObject>>())
        // init answers asynchronously. The calls made during init are then cleared, so each test
        // sees only its own.
        await { SdkContext.isInitSuccess() }
        calls.clear()
        args.clear()
    }

    /** Runs the main looper until the condition holds, as answers come from the server. */
    fun await(condition: () -> Boolean) {
        // Runs up to 1000 rounds of looper idle plus a 5 ms sleep, roughly five seconds, before
        // failing with the calls recorded so far.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(5)
        }
        fail("timed out; calls: $calls")
    }

    fun Activity.view(id: Int): View = findViewById<View>(id)!!

    fun awaitCall(prefix: String): String {
        await { calls.any { it.startsWith(prefix) } }
        // Returns the first matching call, even if later calls also match.
        return calls.first { it.startsWith(prefix) }
    }
}
