// Backend replacement (see Backend.kt): customer accounts and sessions, referrals, the app release, call-back leads.
package com.draronex.backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.Base64

class Customer(
    val id: String,
    var name: String,
    var email: String,
    val phone: String,
    val referralCode: String,
    var walletBalance: Double = 0.0,
    val createdAt: String = java.time.Instant.now().toString(),
    var referredBy: Customer? = null,
)

object Shell : Area {
    val customers = mutableListOf<Customer>()
    /** Call-back requests from the quote sheet and Contact Us: name, phone, product, message. */
    val leads = mutableListOf<Map<String, String>>()
    lateinit var release: JsonObject

    override fun reset() {
        customers.clear()
        leads.clear()
        release = Backend.seed("shell").getAsJsonObject("release")
    }

    fun customer(call: Call): Customer? = call.account as? Customer

    /** The phone number a Firebase ID token names (the stand-in's unsigned JWT), or null for a token it did not issue. */
    fun phoneFromIdToken(idToken: String?): String? = runCatching {
        val payload = String(Base64.getUrlDecoder().decode(idToken!!.split(".")[1]))
        JsonParser.parseString(payload).asJsonObject.takeIf { it["iss"].asString == "firebase-stand-in" }!!["phone_number"].asString
    }.getOrNull()

    fun newCustomer(name: String, phone: String, email: String = ""): Customer =
        Customer(Backend.newId("u_"), name, email, phone, "DRX" + (1000 + customers.size + 1)).also { customers += it }

    fun userJson(c: Customer) = mapOf(
        "id" to c.id, "name" to c.name, "email" to c.email, "phone" to c.phone,
        "referralCode" to c.referralCode, "walletBalance" to c.walletBalance, "created_at" to c.createdAt,
    )

    override fun routes(r: Router) {
        r.get("api/auth/me") { call ->
            val c = customer(call)
            Reply.ok(mapOf("ok" to true, "authenticated" to (c != null), "user" to c?.let(::userJson)))
        }
        r.post("api/auth/check-phone") { call ->
            Reply.ok(mapOf("ok" to true, "exists" to customers.any { it.phone == call.str("phone") }))
        }
        r.post("api/auth/firebase-phone") { call ->
            val phone = call.str("phoneNumber")
            if (phone == null || phoneFromIdToken(call.str("idToken")) != phone) {
                return@post Reply.error(401, "Phone verification failed. Please try again.")
            }
            val customer = customers.firstOrNull { it.phone == phone } ?: newCustomer(call.str("name") ?: "", phone).also { c ->
                c.referredBy = customers.firstOrNull { it !== c && it.referralCode == call.str("referralCode") }
            }
            Reply.ok(mapOf("ok" to true, "token" to Tokens.issue(customer), "user" to userJson(customer)))
        }
        r.post("api/auth/logout") { call ->
            Tokens.revoke(call.token)
            Reply.ok(mapOf("ok" to true))
        }
        r.get("api/app/version") { Reply.ok(mapOf("ok" to true, "release" to release)) }
        r.post("api/request-callback") { call ->
            val name = call.str("name").orEmpty().trim()
            val phone = call.str("phone").orEmpty()
            when {
                name.isEmpty() || !name.all { it.isLetter() || it == ' ' } -> Reply.error(400, "Please enter your name.")
                !Regex("\\d{10}").matches(phone) -> Reply.error(400, "Please enter a valid 10-digit phone number.")
                else -> {
                    leads += mapOf("name" to name, "phone" to phone, "product" to call.str("product").orEmpty(),
                        "message" to call.str("message").orEmpty())
                    Reply.ok(mapOf("ok" to true, "message" to "Thank you! We will call you back shortly."))
                }
            }
        }
    }
}
