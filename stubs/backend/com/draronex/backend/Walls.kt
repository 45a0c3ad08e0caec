// Backend replacement (see Backend.kt): the video-wall (CMS) buyer side: accounts, walls, slots, bookings and payments.
package com.draronex.backend

import com.google.gson.JsonObject
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import kotlin.math.max
import kotlin.math.roundToLong

/** A CMS account of an app user (found by the app user's phone): a buyer ("customer") or a wall owner ("owner"). */
class CmsAccount(
    val id: String = "", var name: String = "", val phone: String = "", val role: String = "customer",
    var kycStatus: String = "pending", var address: String = "",
    var aadhaarPhoto: String? = null, var customerPhoto: String? = null, var panPhoto: String? = null,
)

/** A display an owner lists (a video wall or a standee); buyers book its slots while it is public. */
class Wall(
    val id: String = "", var ownerId: String = "", var displayKind: String = "videoWall", var name: String = "",
    var city: String = "", var locality: String = "", var pincode: String = "", var address: String = "",
    var lat: Double? = null, var lng: Double? = null,
    var installationType: String = "", var venueType: String = "", var displayType: String = "", var resolution: String = "",
    var widthFt: Double? = null, var heightFt: Double? = null,
    var standeeType: String? = null, var standeeInch: Int? = null, var standeeRotation: Int? = null,
    /** Price of one second of screen time; [slotPricing] overrides a whole slot's price ("HH:mm" -> price). */
    var pricePerSecond: Double = 0.0, var slotPricing: MutableMap<String, Double> = mutableMapOf(),
    /** Hours of the day (0-23) in which the wall can be booked. */
    var publicHours: MutableSet<Int> = mutableSetOf(),
    var modePublic: Boolean = true, var modePrivate: Boolean = false,
    /** The 8-character code the wall's screen (TV) pairs with. */
    var code: String = "", var images: MutableList<String> = mutableListOf(),
)

/** One wall's slot on one date, booked exclusively (the whole slot) or shared ([seconds] of it). */
class WallBooking(
    val id: String, val accountId: String, val wallId: String, val date: String, val time: String, val type: String,
    val plays: Int?, val seconds: Int, val videoId: String, val amount: Double, val status: String, val paymentId: String?,
    val createdAt: String = Instant.now().toString(),
)

class CmsNote(
    val id: String, val accountId: String, val title: String, val message: String, val bookingId: String?,
    var read: Boolean = false, val createdAt: String = Instant.now().toString(),
)

class CmsVideo(
    val id: String, val accountId: String, val name: String, val mime: String, val data: ByteArray, val duration: Int?,
    var reviewStatus: String = "pending",
)

/** A Razorpay order for a booking: amount in paise, the payment id once verified. */
class CmsPayOrder(val id: String, val accountId: String, val amount: Long, var paymentId: String? = null)

object Walls : Area {
    val zone: ZoneId = ZoneId.of("Asia/Kolkata")
    var slotMinutes = 60
    val accounts = mutableListOf<CmsAccount>()
    val walls = mutableListOf<Wall>()
    val bookings = mutableListOf<WallBooking>()
    val notes = mutableListOf<CmsNote>()
    val videos = mutableListOf<CmsVideo>()
    val orders = mutableListOf<CmsPayOrder>()
    /** KYC documents by the path handed back to the app. */
    val files = mutableMapOf<String, ByteArray>()
    /** Input switches sent to screens: code, wallId, requestId. */
    val switches = mutableListOf<Map<String, String>>()

    override fun reset() {
        val seed = Backend.seed("walls")
        slotMinutes = seed["slotMinutes"].asInt
        accounts.clear(); accounts += Backend.gson.fromJson(seed["accounts"], Array<CmsAccount>::class.java)
        walls.clear(); walls += Backend.gson.fromJson(seed["walls"], Array<Wall>::class.java)
        listOf(bookings, notes, videos, orders, switches).forEach { it.clear() }
        files.clear()
    }

    fun account(call: Call): CmsAccount? = call.account as? CmsAccount

    private fun signedIn(call: Call, answer: (CmsAccount) -> Reply): Reply =
        account(call)?.let(answer) ?: Reply.error(401, "Please sign in to video walls.")

    fun accountJson(a: CmsAccount) = mapOf("id" to a.id, "name" to a.name, "phone" to a.phone, "role" to a.role, "kyc_status" to a.kycStatus)

    fun locationJson(w: Wall) = mapOf(
        "id" to w.id, "name" to w.name, "city" to w.city, "locality" to w.locality, "pincode" to w.pincode,
        "address" to w.address, "lat" to w.lat, "lng" to w.lng, "installationType" to w.installationType,
        "venueType" to w.venueType, "displayType" to w.displayType, "resolution" to w.resolution, "widthFt" to w.widthFt,
        "heightFt" to w.heightFt, "images" to w.images, "image" to w.images.firstOrNull(), "owner_id" to w.ownerId,
        "pricePerSecond" to w.pricePerSecond, "slotPricing" to w.slotPricing,
    )

    private fun slotPrice(w: Wall, time: String) = w.slotPricing[time] ?: (w.pricePerSecond * slotMinutes * 60)

    private fun taken(w: Wall, date: String, time: String) = bookings.filter { it.wallId == w.id && it.date == date && it.time == time }

    /** A slot of the walls [ws] together: open only when every wall is open, free and not past. */
    private fun timeslot(ws: List<Wall>, date: String, time: String, type: String): Map<String, Any> {
        val slotSec = slotMinutes * 60
        val closed = ws.any { time.take(2).toInt() !in it.publicHours }
        val past = LocalDateTime.parse("${date}T$time").atZone(zone).toInstant() < Instant.now()
        val remaining = ws.minOf { w -> slotSec - taken(w, date, time).sumOf { it.seconds } }
        val booked = if (type == "shared") remaining <= 0 || ws.any { w -> taken(w, date, time).any { it.type == "exclusive" } }
            else ws.any { taken(it, date, time).isNotEmpty() }
        return mapOf(
            "time" to time, "available" to (!closed && !past && !booked), "booked" to booked, "remainingSeconds" to remaining,
            "past" to past, "closed" to closed, "price" to ws.sumOf { slotPrice(it, time) },
            "peak" to ws.any { w -> w.slotPricing[time]?.let { it > w.pricePerSecond * slotSec } == true },
        )
    }

    private class Slot(val wall: Wall, val date: String, val time: String, val seconds: Int, val amount: Double)
    private class Plan(val slots: List<Slot>, val type: String, val plays: Int?, val video: CmsVideo)

    /** The wall slots a booking request asks for, priced as the timeslots are; fails when one is not free. */
    private fun plan(a: CmsAccount, j: JsonObject): Plan {
        val ws = j.getAsJsonArray("locations")?.map { id -> walls.firstOrNull { it.id == id.asString && it.modePublic } ?: error("Unknown wall.") }
        require(!ws.isNullOrEmpty()) { "Pick at least one wall." }
        val video = videos.firstOrNull { it.id == j.str("videoId") && it.accountId == a.id } ?: error("Upload your video first.")
        val type = j.str("bookingType") ?: "exclusive"
        val plays = if (type == "shared") j["plays"]?.takeIf { !it.isJsonNull }?.asInt ?: 1 else null
        val byDate = j.getAsJsonObject("slotsByDate")?.entrySet()?.associate { (d, t) -> d to t.asJsonArray.map { it.asString } }
            ?: mapOf(j.str("slotDate").orEmpty() to j.getAsJsonArray("slotTimes")?.map { it.asString }.orEmpty())
        val slotSec = slotMinutes * 60
        val slots = byDate.flatMap { (date, times) ->
            times.flatMap { time ->
                val seconds = if (plays != null) (video.duration ?: 0) * plays else slotSec
                val t = timeslot(ws, date, time, type)
                require(t["available"] == true && t["remainingSeconds"] as Int >= seconds) { "$time on $date is no longer free." }
                val total = t["price"] as Double
                val amount = if (plays != null) max(1.0, Math.round(total / slotSec * seconds).toDouble()) else total
                ws.map { w -> Slot(w, date, time, seconds, amount * slotPrice(w, time) / total) }
            }
        }
        require(slots.isNotEmpty()) { "Pick at least one slot." }
        return Plan(slots, type, plays, video)
    }

    private fun paise(p: Plan) = (p.slots.sumOf { it.amount } * 100).roundToLong()

    /** Books every slot of the request (confirmed when paid) and tells the buyer and the walls' owners. */
    private fun book(a: CmsAccount, j: JsonObject, paymentId: String?, p: Plan = plan(a, j)): Reply {
        val made = p.slots.map { s ->
            WallBooking(Backend.newId("bk_"), a.id, s.wall.id, s.date, s.time, p.type, p.plays, s.seconds, p.video.id,
                s.amount, if (paymentId != null) "confirmed" else "pending", paymentId).also { bookings += it }
        }
        val names = p.slots.map { it.wall.name }.distinct().joinToString()
        val dates = made.map { it.date }.distinct().sorted()
        notes += CmsNote(Backend.newId("n_"), a.id, if (paymentId != null) "Booking confirmed" else "Booking received",
            "${made.size} slot(s) at $names from ${dates.first()}.", made.first().id)
        p.slots.groupBy { it.wall }.forEach { (w, s) ->
            notes += CmsNote(Backend.newId("n_"), w.ownerId, "New booking", "${a.name} booked ${s.size} slot(s) at ${w.name}.", made.first().id)
        }
        return Reply.ok(mapOf(
            "success" to true, "bookingId" to made.first().id, "bookingIds" to made.map { it.id }, "count" to made.size,
            "slotDate" to dates.first(), "slotTimes" to made.filter { it.date == dates.first() }.map { it.time }.distinct().sorted(),
            "customerName" to a.name, "amount" to made.sumOf { it.amount }, "paymentId" to paymentId, "locationName" to names,
        ))
    }

    fun bookingJson(b: WallBooking) = mapOf(
        "id" to b.id, "locationId" to b.wallId, "locationName" to walls.firstOrNull { it.id == b.wallId }?.name,
        "slotDate" to b.date, "slotTime" to b.time, "bookingType" to b.type, "plays" to b.plays, "videoId" to b.videoId,
        "customerName" to accounts.firstOrNull { it.id == b.accountId }?.name, "amount" to b.amount, "status" to b.status,
        "paymentId" to b.paymentId, "createdAt" to b.createdAt,
    )

    fun notesJson(a: CmsAccount) = notes.filter { it.accountId == a.id }.reversed().let { l ->
        mapOf("notifications" to l.map {
            mapOf("id" to it.id, "title" to it.title, "message" to it.message, "booking_id" to it.bookingId,
                "created_at" to it.createdAt, "read" to it.read)
        }, "unread" to l.count { !it.read })
    }

    fun notesRead(a: CmsAccount): Reply {
        notes.filter { it.accountId == a.id }.forEach { it.read = true }
        return Reply.ok(mapOf("success" to true))
    }

    /** The wall with [id] if [a] owns it. */
    fun ownWall(a: CmsAccount, id: String?) = walls.firstOrNull { it.id == id && it.ownerId == a.id } ?: error("You have no wall with this ID.")

    /** Why [code] cannot be [w]'s screen code (8 letters or digits that no other wall uses), or null. */
    fun codeRefusal(w: Wall, code: String): Reply? = when {
        !Regex("[A-Za-z0-9]{8}").matches(code) -> Reply.error(400, "A wall code has 8 letters or digits.")
        walls.any { it !== w && it.code.equals(code, ignoreCase = true) } -> Reply.error(409, "Another wall uses this code.")
        else -> null
    }

    override fun routes(r: Router) {
        r.get("cms/api/auth/bridge") { call ->
            val c = Shell.customer(call) ?: return@get Reply.error(401, "Please log in to the app.")
            val a = accounts.firstOrNull { it.phone == c.phone && it.role == (call.query["role"] ?: "customer") }
                ?: return@get Reply.ok(mapOf("authenticated" to false, "needsSignup" to true, "name" to c.name, "phone" to c.phone))
            Reply.ok(mapOf("authenticated" to true, "token" to Tokens.issue(a), "role" to a.role, "customer" to accountJson(a)))
        }
        r.post("cms/api/kyc/docs") { call ->
            val paths = listOf("aadhaar" to "aadhaarPhoto", "photo" to "customerPhoto", "pan" to "panPhoto").associate { (part, key) ->
                key to call.files(part).firstOrNull()?.let { f -> "uploads/kyc/${Backend.newId("doc_")}.jpg".also { files[it] = f.data } }
            }
            if (paths["aadhaarPhoto"] == null) Reply.error(400, "Aadhaar photo is required.") else Reply.ok(paths)
        }
        r.post("cms/api/auth/verify-otp") { call ->
            val c = Shell.customer(call) ?: return@post Reply.error(401, "Please log in to the app.")
            if (call.str("aadhaarPhoto") !in files) return@post Reply.error(400, "Aadhaar photo is required.")
            val a = CmsAccount(Backend.newId("cms_"), call.str("name") ?: c.name, c.phone, call.str("role") ?: "customer",
                address = call.str("address").orEmpty(), aadhaarPhoto = call.str("aadhaarPhoto"),
                customerPhoto = call.str("customerPhoto"), panPhoto = call.str("panPhoto"))
            accounts += a
            Reply.ok(mapOf("token" to Tokens.issue(a), "customer" to accountJson(a)))
        }
        r.get("cms/api/config") { Reply.ok(mapOf("slotMinutes" to slotMinutes)) }
        r.get("cms/api/locations") { Reply.ok(walls.filter { it.modePublic }.map(::locationJson)) }
        r.get("cms/api/timeslots") { call ->
            val ids = (call.query["locations"] ?: call.query["location"]).orEmpty().split(",")
            val ws = walls.filter { it.id in ids && it.modePublic }
            if (ws.isEmpty()) return@get Reply.error(400, "Pick at least one wall.")
            val date = LocalDate.parse(call.query["date"]).toString()
            Reply.ok((0 until 24 * 60 step slotMinutes).map { m ->
                timeslot(ws, date, "%02d:%02d".format(m / 60, m % 60), call.query["type"] ?: "exclusive")
            })
        }
        r.post("cms/api/videos/upload") { call ->
            signedIn(call) { a ->
                val f = call.files("video").firstOrNull() ?: return@signedIn Reply.error(400, "Choose a video.")
                val v = CmsVideo(Backend.newId("vid_"), a.id, f.fileName.orEmpty(), f.contentType ?: "video/mp4", f.data,
                    call.text("duration")?.toIntOrNull())
                videos += v
                Reply.ok(mapOf("success" to true, "videoId" to v.id, "originalName" to v.name, "fileSize" to v.data.size,
                    "duration" to v.duration, "reviewStatus" to v.reviewStatus))
            }
        }
        r.get("cms/api/videos/{id}/stream") { call ->
            videos.firstOrNull { it.id == call.params["id"] }?.let { Reply(200, it.data, it.mime) } ?: Reply.error(404, "No such video.")
        }
        r.post("cms/api/booking/quote") { call ->
            signedIn(call) { a ->
                val p = plan(a, call.json)
                val dates = p.slots.map { it.date }.distinct().sorted()
                val start = call.str("startDate")?.let(LocalDate::parse)
                val end = call.str("endDate")?.let(LocalDate::parse) ?: start
                Reply.ok(mapOf(
                    "requestedDays" to (if (start != null) ChronoUnit.DAYS.between(start, end).toInt() + 1 else dates.size),
                    "daysBooked" to dates.size, "dates" to dates, "units" to p.slots.size,
                    "totalSeconds" to p.slots.sumOf { it.seconds }, "amount" to p.slots.sumOf { it.amount }, "currency" to "INR",
                ))
            }
        }
        r.post("cms/api/razorpay/order") { call ->
            signedIn(call) { a ->
                val o = CmsPayOrder(Backend.newId("order_"), a.id, paise(plan(a, call.json)))
                orders += o
                Reply.ok(mapOf("orderId" to o.id, "amount" to o.amount, "currency" to "INR", "keyId" to Shop.RAZORPAY_KEY_ID))
            }
        }
        r.post("cms/api/razorpay/verify") { call ->
            signedIn(call) { a ->
                val paymentId = call.str("razorpay_payment_id")
                val o = orders.firstOrNull { it.id == call.str("razorpay_order_id") && it.accountId == a.id && it.paymentId == null }
                when {
                    o == null || !Shop.signatureValid(o.id, paymentId, call.str("razorpay_signature")) ->
                        Reply.error(400, "The payment could not be verified.")
                    else -> {
                        val p = plan(a, call.json)
                        if (paise(p) != o.amount) return@signedIn Reply.error(400, "The booking does not match the payment.")
                        o.paymentId = paymentId
                        book(a, call.json, paymentId, p)
                    }
                }
            }
        }
        r.post("cms/api/payments/dummy") { call -> signedIn(call) { a -> book(a, call.json, null) } }
        r.get("cms/api/my/bookings") { call ->
            signedIn(call) { a ->
                val mine = bookings.filter { it.accountId == a.id }.reversed()
                Reply.ok(mapOf("bookings" to mine.map(::bookingJson), "stats" to mapOf("total" to mine.size,
                    "spent" to mine.filter { it.paymentId != null }.sumOf { it.amount }, "walls" to mine.map { it.wallId }.distinct().size)))
            }
        }
        r.get("cms/api/my/notifications") { call -> signedIn(call) { Reply.ok(notesJson(it)) } }
        r.post("cms/api/my/notifications/read") { call -> signedIn(call, ::notesRead) }
        r.get("cms/api/walls/code") { call ->
            signedIn(call) { a -> ownWall(a, call.query["location"]).let { Reply.ok(mapOf("locationId" to it.id, "code" to it.code)) } }
        }
        r.post("cms/api/walls/code") { call ->
            signedIn(call) { a ->
                val w = ownWall(a, call.str("locationId"))
                val code = call.str("code").orEmpty()
                codeRefusal(w, code) ?: run {
                    w.code = code
                    Reply.ok(mapOf("locationId" to w.id, "code" to w.code))
                }
            }
        }
        r.post("cms/api/tv/{code}/switch-input") { call ->
            signedIn(call) { a ->
                val w = walls.firstOrNull { it.code.equals(call.params["code"], ignoreCase = true) && it.ownerId == a.id }
                    ?: return@signedIn Reply.error(404, "None of your screens has this code.")
                val id = Backend.newId("sw_")
                switches += mapOf("code" to w.code, "wallId" to w.id, "requestId" to id)
                Reply.ok(mapOf("ok" to true, "requestId" to id))
            }
        }
    }
}
