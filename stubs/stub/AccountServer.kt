// Stand-in for the SDK's account server (a sign-in service, not rebuilt). It listens on a free
// loopback port, keeps accounts, tokens, sent codes and orders in memory, and answers each call
// with {code, msg, data}: code 0 for success, 1 for a refusal, 2 for an order already paid.
package stub

import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import kotlin.random.Random

class AccountServer {

    /** The config that init answers with; whoever starts the server fills it. */
    val config = JSONObject()

    /** The last verify code sent to each address: the mailbox a user reads. */
    val sentCodes = HashMap<String, String>()

    /** Orders by order number: uid, goodsId, amount, payType, paid, verifyType. */
    val orders = HashMap<String, JSONObject>()

    private val accounts = HashMap<String, JSONObject>()
    private val tokens = HashMap<String, String>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    private class Refused(val code: Int, message: String) : Exception(message)

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        val routes = mapOf<String, (JSONObject) -> JSONObject>(
            "init" to { _ -> config },
            "code/send" to ::sendCode,
            "register" to ::register,
            "login/credentials" to ::loginWithCredentials,
            "login/token" to { p -> publicData(userOf(p)).put("token", p.getString("token")) },
            "login/guest" to { _ -> session(newAccount("guest-" + Random.nextInt(1_000_000), "guest", null, true)) },
            "login/third" to { p ->
                thirdParty(p.getString("openType"), p.getString("openId"), p.optString("accessToken"))
            },
            "session/check" to { p -> publicData(userOf(p)) },
            "logout" to { p -> tokens.remove(p.optString("token")) ?: refuse("not logged in"); JSONObject() },
            "password/reset" to ::resetPassword,
            "password/change" to ::changePassword,
            "order/create" to ::createOrder,
            "order/verify" to ::verifyOrder
        )
        for ((path, route) in routes) {
            server.createContext("/$path") { exchange ->
                val answer = try {
                    val params = JSONObject(exchange.requestBody.bufferedReader().readText())
                    val data = synchronized(this) { route(params) }
                    JSONObject().put("code", 0).put("msg", "ok").put("data", data)
                } catch (e: Refused) {
                    JSONObject().put("code", e.code).put("msg", e.message)
                }
                val body = answer.toString().toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun refuse(message: String): Nothing = throw Refused(1, message)

    private fun sendCode(p: JSONObject): JSONObject {
        sentCodes[p.getString("email")] = (100000 + Random.nextInt(900000)).toString()
        return JSONObject()
    }

    private fun checkCode(address: String, code: String?) {
        if (code.isNullOrEmpty() || sentCodes[address] != code) refuse("wrong verify code")
    }

    private fun register(p: JSONObject): JSONObject {
        val email = p.getString("email")
        checkCode(email, p.optString("code"))
        if (accounts.containsKey(email)) refuse("account already exists")
        return publicData(newAccount(email, "email", p.getString("password"), false))
    }

    /** Types 6 (email) and 8 (mobile) log in with password and code; others by a sign-in's token. */
    private fun loginWithCredentials(p: JSONObject): JSONObject {
        val type = p.getString("accountType")
        val accountId = p.getString("accountId")
        if (type != "6" && type != "8") {
            return thirdParty(type, p.optString("openId").ifEmpty { accountId }, p.optString("token"))
        }
        val account = accounts[accountId] ?: refuse("no such account")
        if (account.optString("password") != p.optString("email")) refuse("wrong password")
        checkCode(accountId, p.optString("token"))
        return session(account)
    }

    private fun thirdParty(openType: String, openId: String, accessToken: String): JSONObject {
        if (accessToken.isEmpty()) refuse("no $openType sign-in token")
        val name = "$openType-$openId"
        return session(accounts[name] ?: newAccount(name, openType, null, false))
    }

    private fun resetPassword(p: JSONObject): JSONObject {
        val email = p.getString("email")
        checkCode(email, p.optString("code"))
        (accounts[email] ?: refuse("no such account")).put("password", p.getString("password"))
        return JSONObject()
    }

    private fun changePassword(p: JSONObject): JSONObject {
        val account = userOf(p)
        if (account.optString("password") != p.optString("oldPassword")) refuse("wrong password")
        account.put("password", p.getString("password"))
        return JSONObject()
    }

    private fun createOrder(p: JSONObject): JSONObject {
        val qkOrderNo = "QK" + System.nanoTime()
        orders[qkOrderNo] = JSONObject().put("uid", userOf(p).getString("uid")).put("goodsId", p.optString("goodsId"))
            .put("amount", p.optDouble("amount")).put("payType", p.optInt("payType")).put("paid", false)
        return JSONObject().put("qkOrderNo", qkOrderNo)
    }

    private fun verifyOrder(p: JSONObject): JSONObject {
        val order = orders[p.optString("qkOrderNo")] ?: refuse("no such order")
        if (order.getBoolean("paid")) throw Refused(2, "order already paid")
        if (JSONObject(p.getString("purchaseData")).optString("obfuscatedProfileId") != p.optString("qkOrderNo")) {
            refuse("purchase is not for this order")
        }
        order.put("paid", true).put("verifyType", p.optString("verifyType"))
        return JSONObject()
    }

    private fun userOf(p: JSONObject): JSONObject =
        tokens[p.optString("token")]?.let { accounts[it] } ?: refuse("not logged in")

    private fun newAccount(username: String, openType: String, password: String?, guest: Boolean): JSONObject {
        val account = JSONObject().put("uid", (accounts.size + 10001).toString()).put("username", username)
            .put("openType", openType).put("guest", guest).put("password", password)
        accounts[username] = account
        return account
    }

    private fun publicData(account: JSONObject) =
        JSONObject().put("uid", account.getString("uid")).put("username", account.getString("username"))
            .put("openType", account.getString("openType")).put("guest", account.getBoolean("guest"))

    private fun session(account: JSONObject): JSONObject {
        val token = UUID.randomUUID().toString()
        tokens[token] = account.getString("username")
        return publicData(account).put("token", token)
    }
}
