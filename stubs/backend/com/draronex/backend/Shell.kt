// Backend replacement (see Backend.kt): customer accounts and sessions, referrals, the app release, call-back leads.
package com.draronex.backend

import com.google.gson.JsonParser
import java.security.MessageDigest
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
    /** What [referredBy] earns for this sign-up (the referral reward rule in [Shell.recordReferral]). */
    var referralReward: Double = 0.0,
    var passwordHash: String? = null,
)

/** A published APK: the newest one is what api/app/version names and api/app/apk/download streams. */
class Release(val version: String, val apk: ByteArray, val uploadedAt: String = java.time.Instant.now().toString())

object Shell : Area {
    val customers = mutableListOf<Customer>()
    /** Call-back requests from the quote sheet and Contact Us: name, phone, product, message. */
    val leads = mutableListOf<Map<String, String>>()
    lateinit var release: Release
    const val PER_REFERRAL = 50.0
    const val MAX_REWARD = 2000.0

    override fun reset() {
        customers.clear()
        leads.clear()
        release = Backend.seed("shell").getAsJsonObject("release").let {
            Release(it["version"].asString, Base64.getDecoder().decode(it["apk"].asString), it["uploadedAt"].asString)
        }
    }

    fun customer(call: Call): Customer? = call.account as? Customer

    /** [answer] for the signed-in customer, else 401. */
    fun signedIn(call: Call, answer: (Customer) -> Reply): Reply = customer(call)?.let(answer) ?: Reply.error(401, "Please log in.")

    /** The phone number a Firebase ID token names (the stand-in's unsigned JWT), or null for a token it did not issue. */
    fun phoneFromIdToken(idToken: String?): String? = runCatching {
        // Only the middle segment is Base64-decoded, and the signature, audience and expiry are
        // not checked. Firebase ID tokens, by contrast, are RS256-signed, and Firebase accepts one
        // only after checking its signature against Google's published keys and its issuer,
        // audience and expiry against the project.
        val payload = String(Base64.getUrlDecoder().decode(idToken!!.split(".")[1]))
        JsonParser.parseString(payload).asJsonObject.takeIf { it["iss"].asString == "firebase-stand-in" }!!["phone_number"].asString
    }.getOrNull()

    fun newCustomer(name: String, phone: String, email: String = ""): Customer =
        Customer(Backend.newId("u_"), name, email, phone, "DRX" + (1000 + customers.size + 1)).also { customers += it }

    fun referrals(referrer: Customer) = customers.filter { it.referredBy === referrer }

    /** [c] signed up with [code]: its owner earns [PER_REFERRAL], as far as their rewards stay within [MAX_REWARD]. */
    fun recordReferral(c: Customer, code: String?) {
        val referrer = customers.firstOrNull { it !== c && it.referralCode == code } ?: return
        c.referralReward = (MAX_REWARD - referrals(referrer).sumOf { it.referralReward }).coerceIn(0.0, PER_REFERRAL)
        c.referredBy = referrer
    }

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
            val customer = customers.firstOrNull { it.phone == phone }
                ?: newCustomer(call.str("name") ?: "", phone).also { recordReferral(it, call.str("referralCode")) }
            Reply.ok(mapOf("ok" to true, "token" to Tokens.issue(customer), "user" to userJson(customer)))
        }
        r.post("api/auth/signup") { call ->
            val name = call.str("name").orEmpty().trim()
            val email = call.str("email").orEmpty().trim()
            val phone = call.str("phone").orEmpty()
            val password = call.str("password").orEmpty()
            when {
                name.isEmpty() -> Reply.error(400, "Please enter your name.")
                !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email) -> Reply.error(400, "Please enter a valid email address.")
                !Regex("\\+91\\d{10}").matches(phone) -> Reply.error(400, "Please enter a valid 10-digit mobile number.")
                password.length < 6 -> Reply.error(400, "The password needs at least 6 characters.")
                customers.any { it.email.equals(email, ignoreCase = true) } -> Reply.error(409, "An account with this email already exists.")
                customers.any { it.phone == phone } -> Reply.error(409, "An account with this mobile number already exists.")
                else -> newCustomer(name, phone, email).let { c ->
                    c.passwordHash = MessageDigest.getInstance("SHA-256").digest(password.toByteArray()).joinToString("") { "%02x".format(it) }
                    Reply.ok(mapOf("ok" to true, "token" to Tokens.issue(c), "user" to userJson(c)))
                }
            }
        }
        r.post("api/auth/logout") { call ->
            Tokens.revoke(call.token)
            Reply.ok(mapOf("ok" to true))
        }
        r.get("api/referral/me") { call ->
            val c = customer(call) ?: return@get Reply.error(401, "Please log in.")
            val mine = referrals(c).asReversed()
            Reply.ok(mapOf(
                "ok" to true, "referralCode" to c.referralCode, "perReferral" to PER_REFERRAL, "maxReward" to MAX_REWARD,
                "totalEarned" to mine.sumOf { it.referralReward }, "totalReferred" to mine.size,
                "referrals" to mine.map { mapOf("name" to it.name, "createdAt" to it.createdAt, "rewardAmount" to it.referralReward, "status" to "pending") },
            ))
        }
        r.get("api/app/version") {
            Reply.ok(mapOf("ok" to true, "release" to mapOf(
                "version" to release.version, "fileSize" to release.apk.size, "uploadedAt" to release.uploadedAt, "downloadUrl" to "",
            )))
        }
        r.get("api/app/apk/download") { Reply(200, release.apk, "application/vnd.android.package-archive") }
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
