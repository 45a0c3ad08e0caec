// Backend replacement (see Backend.kt): vendor accounts, orders released for bidding, bids and awards, payments and fines.
package com.draronex.backend

import com.google.gson.JsonObject
import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit

class Vendor(
    val id: String,
    var fullName: String,
    var gstNumber: String,
    val phone: String,
    val createdAt: String = now().toString(),
    var termsAcceptedAt: String? = null,
    var fcmToken: String? = null,
)

/** An order released for bidding (or not yet: [releasedAt] null); [boards] are the board specs in wire form. */
class BidOrder(
    val id: Int,
    val businessName: String,
    val address: String,
    val boards: List<JsonObject>,
    val ceiling: Double,
    val releasedAt: Instant?,
    var closesAt: Instant? = null,
)

class Bid(val id: Int, val orderId: Int, val vendor: Vendor, val amount: Double, val createdAt: Instant = now())

/** A release of money to a vendor for an order they won, recorded by ops. */
class VendorPaymentRow(val id: Int, val vendor: Vendor, val orderId: Int, val amount: Double, val imageUrls: List<String>,
    val note: String, val releasedAt: String)

/** A fine raised by ops; the vendor answers a pending one (fine_accepted | rejected_by_vendor). */
class Fine(val id: Int, val vendor: Vendor, val orderId: Int, val category: String, val amount: Double, val reason: String,
    var status: String = "pending", val customCategory: String? = null, val evidenceUrls: List<String> = emptyList(),
    var rejectReason: String? = null, var decisionAt: String? = null, val executiveNote: String? = null,
    val createdAt: String = now().toString())

private fun now(): Instant = Instant.now().truncatedTo(ChronoUnit.SECONDS)

object Vendors : Area {
    /** Each bid must undercut the lowest by this much; every bid (re)opens a window of [WINDOW]. */
    const val UNDERCUT = 2000.0
    val WINDOW: Duration = Duration.ofHours(4)

    val vendors = mutableListOf<Vendor>()
    val orders = mutableListOf<BidOrder>()
    val bids = mutableListOf<Bid>()
    val payments = mutableListOf<VendorPaymentRow>()
    val fines = mutableListOf<Fine>()

    override fun reset() {
        val seed = Backend.seed("vendors")
        vendors.clear(); orders.clear(); bids.clear(); payments.clear(); fines.clear()
        seed.getAsJsonArray("vendors").map { it.asJsonObject }.forEach {
            vendors += Vendor(it["id"].asString, it["fullName"].asString, it["gstNumber"].asString, it["phone"].asString,
                it["createdAt"].asString, it.str("termsAcceptedAt"))
        }
        seed.getAsJsonArray("orders").map { it.asJsonObject }.forEach {
            orders += BidOrder(it["order_id"].asInt, it["business_name"].asString, it["address"].asString,
                it.getAsJsonArray("boards").map { b -> b.asJsonObject }, it["bidding_min_amount"].asDouble,
                it.str("bidding_released_at")?.let(Instant::parse), it.str("bidding_closes_at")?.let(Instant::parse))
        }
        seed.getAsJsonArray("bids").map { it.asJsonObject }.forEach {
            bids += Bid(it["bid_id"].asInt, it["order_id"].asInt, byId(it["vendor_id"].asString), it["amount"].asDouble,
                Instant.parse(it["created_at"].asString))
        }
        seed.getAsJsonArray("payments").map { it.asJsonObject }.forEach {
            payments += VendorPaymentRow(it["payment_id"].asInt, byId(it["vendor_id"].asString), it["order_id"].asInt,
                it["amount"].asDouble, it.getAsJsonArray("image_urls").map { u -> Backend.baseUrl + u.asString },
                it["note"].asString, it["released_at"].asString)
        }
        seed.getAsJsonArray("fines").map { it.asJsonObject }.forEach {
            fines += Fine(it["fine_id"].asInt, byId(it["vendor_id"].asString), it["order_id"].asInt, it["category"].asString,
                it["amount"].asDouble, it["reason"].asString, it["status"].asString, rejectReason = it.str("vendor_reject_reason"),
                executiveNote = it.str("executive_note"), createdAt = it["created_at"].asString)
        }
    }

    private fun byId(id: String) = vendors.first { it.id == id }

    /** The signed-in vendor, or null: the caller then gets 401, as the app expects of a customer or a guest. */
    fun vendor(call: Call): Vendor? = call.account as? Vendor

    fun signedIn(call: Call, answer: (Vendor) -> Reply): Reply =
        vendor(call)?.let(answer) ?: Reply.error(401, "Please log in as a vendor.")

    private fun sameNumber(a: String, b: String) = a.removePrefix("+91") == b.removePrefix("+91")

    fun newVendor(name: String, gst: String, phone: String) =
        Vendor(Backend.newId("v_"), name, gst, phone).also { vendors += it }

    private fun vendorJson(v: Vendor) = mapOf(
        "id" to v.id, "fullName" to v.fullName, "gstNumber" to v.gstNumber, "phone" to v.phone,
        "phoneMasked" to "******" + v.phone.takeLast(4), "status" to "active",
        "createdAt" to v.createdAt, "termsAcceptedAt" to v.termsAcceptedAt,
    )

    // ── Bidding state, read against the clock: once the window has closed the lowest bidder holds the award ──
    fun orderBids(o: BidOrder) = bids.filter { it.orderId == o.id }
    fun lowest(o: BidOrder): Bid? = orderBids(o).minByOrNull { it.amount }
    fun isOpen(o: BidOrder) = o.releasedAt != null && o.closesAt.let { it == null || now().isBefore(it) }
    /** The winning bid once bidding has closed, else null. */
    fun award(o: BidOrder): Bid? = if (o.releasedAt != null && !isOpen(o)) lowest(o) else null
    private fun maxNextBid(o: BidOrder) = lowest(o)?.let { it.amount - UNDERCUT } ?: o.ceiling

    private fun biddingJson(o: BidOrder) = mapOf(
        "order_id" to o.id, "board_count" to o.boards.size, "business_name" to o.businessName, "address" to o.address,
        "bidding_min_amount" to o.ceiling, "current_lowest_bid" to lowest(o)?.amount, "max_next_bid" to maxNextBid(o),
        "bid_count" to orderBids(o).size, "bidding_closes_at" to o.closesAt?.toString(),
        "bidding_released_at" to o.releasedAt?.toString(),
    )

    private fun detailJson(o: BidOrder): Map<String, Any?> {
        val won = award(o)
        return biddingJson(o) + mapOf(
            "boards" to o.boards, "bidding_status" to if (won != null) "awarded" else "open",
            "awarded_vendor_name" to won?.vendor?.fullName.orEmpty(), "awarded_bid_amount" to won?.amount,
            "awarded_at" to won?.let { o.closesAt.toString() },
        )
    }

    private fun placeBid(call: Call, v: Vendor): Reply {
        val o = orders.firstOrNull { it.id == call.params["order_id"]?.toIntOrNull() && it.releasedAt != null }
            ?: return Reply.error(404, "Order not found.")
        val amount = call.json["amount"]?.asDouble ?: 0.0
        val max = maxNextBid(o)
        return when {
            !isOpen(o) -> Reply.refused("Bidding has closed for this order.")
            amount <= 0 -> Reply.refused("Please enter a bid amount.")
            amount > max -> Reply.refused(
                if (lowest(o) == null) "Your bid must not exceed the ceiling of ₹%,.0f.".format(max)
                else "Your bid must be ₹%,.0f or less: at least ₹2,000 below the current lowest bid.".format(max)
            )
            else -> {
                bids += Bid((bids.maxOfOrNull { it.id } ?: 0) + 1, o.id, v, amount)
                o.closesAt = now().plus(WINDOW)
                Reply.ok(mapOf("ok" to true, "amount" to amount, "biddingClosesAt" to o.closesAt.toString()))
            }
        }
    }

    /** The vendor's standing (latest) bid on each order, with its status derived from the order's bidding state. */
    private fun myBids(v: Vendor) = bids.filter { it.vendor === v }.groupBy { it.orderId }.values.map { it.last() }
        .sortedByDescending { it.createdAt }.map { b ->
            val o = orders.first { it.id == b.orderId }
            val won = award(o)
            val low = lowest(o)!!
            mapOf(
                "bid_id" to b.id, "order_id" to o.id, "amount" to b.amount, "created_at" to b.createdAt.toString(),
                "status" to when {
                    won != null -> if (won.vendor === v) "won" else "lost"
                    low.vendor === v -> "leading"
                    else -> "outbid"
                },
                "business_name" to o.businessName, "current_lowest_bid" to low.amount,
                "bidding_closes_at" to o.closesAt?.toString(),
            )
        }

    private fun fineJson(f: Fine) = mapOf(
        "fine_id" to f.id, "order_id" to f.orderId, "business_name" to orders.firstOrNull { it.id == f.orderId }?.businessName,
        "category" to f.category, "custom_category" to f.customCategory, "amount" to f.amount, "reason" to f.reason,
        "evidence_urls" to f.evidenceUrls, "status" to f.status, "vendor_decision_at" to f.decisionAt,
        "vendor_reject_reason" to f.rejectReason, "executive_note" to f.executiveNote, "created_at" to f.createdAt,
    )

    private fun decideFine(call: Call, v: Vendor): Reply {
        val f = fines.firstOrNull { it.id == call.params["fine_id"]?.toIntOrNull() && it.vendor === v }
            ?: return Reply.error(404, "Fine not found.")
        val reason = call.str("reason")?.trim().orEmpty()
        when {
            f.status != "pending" -> return Reply.refused("This fine has already been answered.")
            call.str("decision") == "accept" -> f.status = "fine_accepted"
            call.str("decision") != "reject" -> return Reply.refused("Unknown decision.")
            reason.isEmpty() -> return Reply.refused("Please give a reason for rejecting the fine.")
            else -> { f.status = "rejected_by_vendor"; f.rejectReason = reason }
        }
        f.decisionAt = now().toString()
        return Reply.ok(mapOf("ok" to true, "message" to "Thank you, your response has been recorded."))
    }

    override fun routes(r: Router) {
        r.post("api/vendor/check-phone") { call ->
            val phone = call.str("phone").orEmpty()
            Reply.ok(mapOf("ok" to true, "exists" to vendors.any { sameNumber(it.phone, phone) }))
        }
        r.post("api/vendor/login") { call ->
            val phone = Shell.phoneFromIdToken(call.str("idToken"))
                ?: return@post Reply.error(401, "Phone verification failed. Please try again.")
            val name = call.str("fullName")?.trim().orEmpty()
            val gst = call.str("gstNumber")?.trim().orEmpty()
            val v = vendors.firstOrNull { sameNumber(it.phone, phone) }
                ?: if (name.isNotEmpty() && gst.isNotEmpty()) newVendor(name, gst, phone)
                else return@post Reply.refused("No vendor account for this number. Please sign up as a partner.")
            Reply.ok(mapOf("ok" to true, "token" to Tokens.issue(v), "vendor" to vendorJson(v)))
        }
        r.post("api/vendor/accept-terms") { call ->
            signedIn(call) { v ->
                v.termsAcceptedAt = v.termsAcceptedAt ?: now().toString()
                Reply.ok(mapOf("ok" to true, "vendor" to vendorJson(v)))
            }
        }
        r.post("api/vendor/fcm-token") { call ->
            signedIn(call) { v ->
                v.fcmToken = call.str("token")
                Reply.ok(mapOf("ok" to true))
            }
        }
        r.get("api/vendor/open-orders") { call ->
            signedIn(call) {
                Reply.ok(mapOf("ok" to true, "orders" to orders.filter(::isOpen).map { o ->
                    biddingJson(o) + ("boards" to o.boards.map { b ->
                        listOf("board_type", "size", "materials", "additional_info").associateWith { b.str(it).orEmpty() }
                    })
                }))
            }
        }
        r.get("api/vendor/orders/{order_id}") { call ->
            signedIn(call) {
                orders.firstOrNull { it.id == call.params["order_id"]?.toIntOrNull() && it.releasedAt != null }
                    ?.let { o -> Reply.ok(mapOf("ok" to true, "order" to detailJson(o))) }
                    ?: Reply.error(404, "Order not found.")
            }
        }
        r.post("api/vendor/orders/{order_id}/bid") { call -> signedIn(call) { placeBid(call, it) } }
        r.get("api/vendor/my-bids") { call -> signedIn(call) { Reply.ok(mapOf("ok" to true, "bids" to myBids(it))) } }
        r.get("api/vendor/payments") { call ->
            signedIn(call) { v ->
                Reply.ok(mapOf("ok" to true, "payments" to payments.filter { it.vendor === v }.map { p ->
                    val o = orders.first { it.id == p.orderId }
                    mapOf("payment_id" to p.id, "order_id" to o.id, "business_name" to o.businessName, "amount" to p.amount,
                        "awarded_bid_amount" to award(o)?.amount, "image_urls" to p.imageUrls, "note" to p.note,
                        "released_at" to p.releasedAt)
                }))
            }
        }
        r.get("api/vendor/fines") { call ->
            signedIn(call) { v -> Reply.ok(mapOf("ok" to true, "fines" to fines.filter { it.vendor === v }.map(::fineJson))) }
        }
        r.post("api/vendor/fines/{fine_id}/decision") { call -> signedIn(call) { decideFine(call, it) } }
    }
}
