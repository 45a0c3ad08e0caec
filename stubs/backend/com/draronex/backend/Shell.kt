// Backend replacement (see Backend.kt): customer accounts and sessions, referrals, the app release, call-back leads.
package com.draronex.backend

import com.google.gson.JsonObject

class Customer(
    val id: String,
    var name: String,
    var email: String,
    val phone: String,
    val referralCode: String,
    var walletBalance: Double = 0.0,
    val createdAt: String = java.time.Instant.now().toString(),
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
