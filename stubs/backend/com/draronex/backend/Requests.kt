// Backend replacement (see Backend.kt): price quotes with their coupons, and paid appointments.
package com.draronex.backend

import java.time.Instant

/**
 * A price-quote request and its coupon. The sales team prices it ([amount], [discount] in rupees); the coupon's
 * 24-hour window opens at the first check of a signed-in customer, and one payment of amount less discount redeems it.
 */
class Quote(
    val id: String,
    val name: String,
    val phone: String,
    val email: String?,
    val product: String,
    val size: String?,
    val message: String?,
    var amount: Double? = null,
    var discount: Double? = null,
    var windowOpenedAt: Long? = null,
    var redeemedBy: String? = null,
    val createdAt: String = Instant.now().toString(),
)

class Appointment(
    val id: String,
    val category: String,
    val productName: String,
    val requirement: String,
    val name: String,
    val phone: String,
    val date: String,
    val timeSlot: String,
    val amount: Int,
    val paymentId: String?,
    val dummy: Boolean,
    val status: String = "pending",
)

object Requests : Area {
    const val WINDOW_MS = 24 * 3600 * 1000L

    val quotes = mutableListOf<Quote>()
    val appointments = mutableListOf<Appointment>()
    /** Razorpay orders the server created to redeem a coupon, with their quote. */
    val couponOrders = mutableMapOf<String, Quote>()

    override fun reset() {
        quotes.clear()
        appointments.clear()
        couponOrders.clear()
    }

    private fun rupees(v: Double?) = v?.let { "%.0f".format(it) } ?: ""

    private fun remainingMs(q: Quote) = q.windowOpenedAt?.let { it + WINDOW_MS - System.currentTimeMillis() }

    /**
     * The order id comes from Backend.newId, and no call is made to Razorpay. With Razorpay, the
     * server gets each order id by creating the order through Razorpay's Orders API. That applies
     * to both the coupon order and the appointment order here.
     */
    private fun newOrder() = Backend.newId("order_")

    override fun routes(r: Router) {
        r.post("api/price-quote") { call ->
            quotes += Quote("Q" + (1001 + quotes.size), call.str("name").orEmpty(), call.str("phone").orEmpty(),
                call.str("email"), call.str("product").orEmpty(), call.str("size"), call.str("message"))
            Reply.ok(mapOf("ok" to true, "message" to "Quote request received."))
        }
        r.get("api/coupon/quote-by-phone") { call ->
            val q = quotes.lastOrNull { it.phone == call.query["phoneNumber"] }
                ?: return@get Reply.error(404, "No quote found for this number.")
            Reply.ok(mapOf("ok" to true, "quote" to mapOf("quoteId" to q.id, "amount" to rupees(q.amount),
                "discountAmount" to rupees(q.discount), "customerName" to q.name, "phoneNumber" to q.phone)))
        }
        r.post("api/coupon/window") { call ->
            Shell.customer(call) ?: return@post Reply.error(401, "Please log in.")
            val q = quotes.firstOrNull { it.id == call.str("quoteId") } ?: return@post Reply.error(404, "Quote not found.")
            val reused = q.windowOpenedAt != null
            if (!reused) q.windowOpenedAt = System.currentTimeMillis()
            val left = remainingMs(q)!!
            Reply.ok(mapOf("ok" to true, "remainingSeconds" to maxOf(0, (left + 999) / 1000), "expired" to (left <= 0),
                "reused" to reused, "firstUnlockedAtMs" to q.windowOpenedAt, "expiresAtMs" to q.windowOpenedAt!! + WINDOW_MS))
        }
        r.post("api/coupon/create-order") { call ->
            Shell.customer(call) ?: return@post Reply.error(401, "Please log in.")
            val q = quotes.firstOrNull { it.id == call.str("quoteId") } ?: return@post Reply.error(404, "Quote not found.")
            val amount = q.amount ?: return@post Reply.error(409, "Your quote has not been priced yet.")
            if ((remainingMs(q) ?: 1) <= 0) return@post Reply.error(410, "This offer has expired.")
            val order = newOrder().also { couponOrders[it] = q }
            Reply.ok(mapOf("ok" to true, "razorpayOrderId" to order, "amount" to Math.round((amount - (q.discount ?: 0.0)) * 100),
                "currency" to "INR", "keyId" to Shop.RAZORPAY_KEY_ID))
        }
        r.post("api/coupon/verify-payment") { call ->
            val orderId = call.str("razorpay_order_id")
            val paymentId = call.str("razorpay_payment_id")
            val q = couponOrders[orderId]
            when {
                q == null || !Shop.signatureValid(orderId, paymentId, call.str("razorpay_signature")) ->
                    Reply.error(400, "Payment verification failed.")
                q.redeemedBy != null -> Reply.error(409, "This coupon has already been redeemed.")
                else -> {
                    q.redeemedBy = paymentId
                    Reply.ok(mapOf("ok" to true, "message" to "Coupon redeemed."))
                }
            }
        }
        r.post("api/appointments/create-order") { call ->
            Reply.ok(mapOf("ok" to true, "orderId" to newOrder(), "amount" to call.json["amount"].asInt * 100L, "currency" to "INR",
                "keyId" to Shop.RAZORPAY_KEY_ID))
        }
        r.post("api/appointments") { call ->
            val dummy = call.json["is_dummy_payment"]?.asBoolean == true
            val orderId = call.str("razorpay_order_id")
            val paymentId = call.str("razorpay_payment_id")
            if (!dummy && !Shop.signatureValid(orderId, paymentId, call.str("razorpay_signature"))) {
                return@post Reply.error(400, "Payment verification failed.")
            }
            val a = Appointment("APT" + (1001 + appointments.size), call.str("category").orEmpty(),
                call.str("product_name").orEmpty(), call.str("requirement").orEmpty(), call.str("name").orEmpty(),
                call.str("phone").orEmpty(), call.str("date").orEmpty(), call.str("time_slot").orEmpty(),
                call.json["amount"]?.asInt ?: 0, paymentId?.ifBlank { null }, dummy)
            appointments += a
            Reply.ok(mapOf("ok" to true, "appointment_id" to a.id))
        }
    }
}
