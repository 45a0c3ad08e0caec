// Backend replacement (see Backend.kt): the video-wall (CMS) owner side: displays, programs, layouts, bookings and notifications.
package com.draronex.backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.LocalDate

/** One item of a program's playlist, a photo or video of [Walls.videos]; played when [active]; [layout] when composed. */
class ProgramMedia(var videoId: String, var active: Boolean = true, var duration: Int? = null, var layout: JsonObject? = null)

/** When a program plays, as the owner last sent it to the screen. */
class Schedule(
    val start: String = "", val end: String = "", val startDate: String = "", val endDate: String = "",
    val daysOfWeek: List<Int> = emptyList(), val playDuration: String = "",
)

/** A playlist of one wall; [active] programs are those the screen plays. */
class Program(
    val id: String, val wallId: String, val name: String, val media: MutableList<ProgramMedia> = mutableListOf(),
    var active: Boolean = false, var schedule: Schedule? = null,
)

/** What a screen was sent: its active programs with their schedules and the media chosen of each. */
class ScreenPush(val code: String, val programIds: List<String>, val schedules: Map<String, Schedule>, val media: Map<String, List<String>>)

object Owners : Area {
    val programs = mutableListOf<Program>()
    val pushes = mutableListOf<ScreenPush>()
    /** Display photos by file name, served at cms/uploads/walls/<name>. */
    val photos = mutableMapOf<String, Part>()

    override fun reset() {
        programs.clear(); pushes.clear(); photos.clear()
    }

    private fun owner(call: Call, answer: (CmsAccount) -> Reply): Reply =
        Walls.account(call)?.takeIf { it.role == "owner" }?.let(answer) ?: Reply.error(401, "Please sign in as a display owner.")

    private fun program(a: CmsAccount, call: Call): Program {
        val w = Walls.ownWall(a, call.params["id"])
        return programs.firstOrNull { it.id == call.params["pid"] && it.wallId == w.id } ?: error("This display has no such program.")
    }

    private fun store(a: CmsAccount, f: Part, name: String = f.fileName.orEmpty(), mime: String? = f.contentType) =
        CmsVideo(Backend.newId("vid_"), a.id, name, mime ?: "application/octet-stream", f.data, null).also { Walls.videos += it }

    private fun programJson(p: Program) = mapOf(
        "id" to p.id, "name" to p.name, "startTime" to p.schedule?.start, "endTime" to p.schedule?.end,
        "startDate" to p.schedule?.startDate, "endDate" to p.schedule?.endDate, "daysOfWeek" to p.schedule?.daysOfWeek,
        "playDuration" to p.schedule?.playDuration,
        "videos" to p.media.map { m ->
            val v = Walls.videos.first { it.id == m.videoId }
            mapOf("id" to v.id, "name" to v.name, "active" to m.active, "mimeType" to v.mime, "duration" to m.duration, "layout" to m.layout)
        },
    )

    private fun wallJson(w: Wall): Map<String, Any?> {
        val today = LocalDate.now(Walls.zone).toString()
        val mine = programs.filter { it.wallId == w.id }
        return Walls.locationJson(w) + mapOf(
            "displayKind" to w.displayKind, "standeeType" to w.standeeType, "standeeInch" to w.standeeInch,
            "standeeRotation" to w.standeeRotation, "mode" to mapOf("public" to w.modePublic, "private" to w.modePrivate),
            "availability" to mapOf("publicHours" to w.publicHours.sorted()), "code" to w.code,
            "bookedHours" to Walls.bookings.filter { it.wallId == w.id && it.date >= today }.map { it.time.take(2).toInt() }.distinct(),
            "programs" to mine.map(::programJson), "activeProgramIds" to mine.filter { it.active }.map { it.id },
        )
    }

    /** Sets the sent fields of the display form on [w] (blank fields are not sent and keep their value); a refusal of the screen code. */
    private fun fill(call: Call, w: Wall): Reply? {
        call.text("screenCode")?.let { code -> Walls.codeRefusal(w, code)?.let { return it } }
        fun t(k: String) = call.text(k)?.takeIf { it.isNotBlank() }
        listOf(Wall::displayKind, Wall::name, Wall::city, Wall::locality, Wall::pincode, Wall::address, Wall::installationType,
            Wall::venueType, Wall::displayType, Wall::resolution).forEach { p -> t(p.name)?.let { p.set(w, it) } }
        t("screenCode")?.let { w.code = it }
        t("standeeType")?.let { w.standeeType = it }
        t("standeeInch")?.let { w.standeeInch = it.toInt() }
        t("standeeRotation")?.let { w.standeeRotation = it.toInt() }
        t("widthFt")?.let { w.widthFt = it.toDouble() }
        t("heightFt")?.let { w.heightFt = it.toDouble() }
        t("pricePerSecond")?.let { w.pricePerSecond = it.toDouble() }
        t("modePublic")?.let { w.modePublic = it == "true" }
        t("modePrivate")?.let { w.modePrivate = it == "true" }
        call.texts("publicHours").takeIf { it.isNotEmpty() }?.let { h -> w.publicHours = h.map(String::toInt).toMutableSet() }
        t("slotPricing")?.let { j ->
            w.slotPricing = JsonParser.parseString(j).asJsonObject.entrySet().associate { (k, v) -> k to v.asString.toDouble() }.toMutableMap()
        }
        call.files("images").takeIf { it.isNotEmpty() }?.let { fs ->
            w.images = fs.map { f ->
                val name = Backend.newId("photo_") + ".jpg"
                photos[name] = f
                Backend.baseUrl + "cms/uploads/walls/$name"
            }.toMutableList()
        }
        return null
    }

    override fun routes(r: Router) {
        r.get("cms/uploads/walls/{name}") { call ->
            photos[call.params["name"]]?.let { Reply(200, it.data, it.contentType ?: "image/jpeg") } ?: Reply.error(404, "No such photo.")
        }
        r.get("cms/api/owner/walls") { call -> owner(call) { a -> Reply.ok(Walls.walls.filter { it.ownerId == a.id }.map(::wallJson)) } }
        r.post("cms/api/owner/walls") { call ->
            owner(call) { a ->
                val w = Wall(Backend.newId("w_"), a.id)
                when {
                    call.text("name").isNullOrBlank() -> Reply.error(400, "Name the display.")
                    call.files("images").isEmpty() -> Reply.error(400, "Add at least one photo of the display.")
                    else -> fill(call, w) ?: Walls.codeRefusal(w, w.code) ?: Reply.ok(wallJson(w.also { Walls.walls += it }))
                }
            }
        }
        r.on("PATCH", "cms/api/owner/walls/{id}") { call ->
            owner(call) { a -> Walls.ownWall(a, call.params["id"]).let { w -> fill(call, w) ?: Reply.ok(wallJson(w)) } }
        }
        r.on("DELETE", "cms/api/owner/walls/{id}") { call ->
            owner(call) { a ->
                val w = Walls.ownWall(a, call.params["id"])
                Walls.walls -= w
                programs.removeAll { it.wallId == w.id }
                Reply.ok(mapOf("success" to true))
            }
        }
        r.post("cms/api/owner/walls/{id}/programs") { call ->
            owner(call) { a ->
                val w = Walls.ownWall(a, call.params["id"])
                val name = call.text("name")?.trim()
                if (name.isNullOrEmpty()) return@owner Reply.error(400, "Name the program.")
                val p = Program(Backend.newId("prg_"), w.id, name).also { programs += it }
                Reply.ok(mapOf("success" to true, "programId" to p.id))
            }
        }
        r.on("PATCH", "cms/api/owner/walls/{id}/programs/{pid}") { call ->
            owner(call) { a ->
                val p = program(a, call)
                val files = call.files("video")
                val durationOf = call.text("durationVideoId")
                when {
                    files.isNotEmpty() -> files.forEach { p.media += ProgramMedia(store(a, it).id) }
                    call.text("removeVideoId") != null -> p.media.removeAll { it.videoId == call.text("removeVideoId") }
                    durationOf != null -> (p.media.firstOrNull { it.videoId == durationOf } ?: error("The program has no such media."))
                        .duration = call.text("durationSeconds")!!.toInt()
                    else -> return@owner Reply.error(400, "Nothing to change.")
                }
                Reply.ok(mapOf("success" to true))
            }
        }
        r.on("DELETE", "cms/api/owner/walls/{id}/programs/{pid}") { call ->
            owner(call) { a ->
                programs -= program(a, call)
                Reply.ok(mapOf("success" to true))
            }
        }
        r.post("cms/api/owner/walls/{id}/active-programs") { call ->
            owner(call) { a ->
                val w = Walls.ownWall(a, call.params["id"])
                val ids = call.json.getAsJsonArray("programIds").map { it.asString }
                val mine = programs.filter { it.wallId == w.id }
                if (!ids.all { id -> mine.any { it.id == id } }) return@owner Reply.error(400, "This display has no such program.")
                val schedules = call.json.getAsJsonObject("schedules")
                val chosen = call.json.getAsJsonObject("videoSelections")
                mine.forEach { p ->
                    p.active = p.id in ids
                    schedules?.get(p.id)?.let { p.schedule = Backend.gson.fromJson(it, Schedule::class.java) }
                    chosen?.getAsJsonArray(p.id)?.map { it.asString }?.let { sel -> p.media.forEach { it.active = it.videoId in sel } }
                }
                val sent = mine.filter { it.active }
                pushes += ScreenPush(w.code, ids, sent.mapNotNull { p -> p.schedule?.let { p.id to it } }.toMap(),
                    sent.associate { p -> p.id to p.media.filter { it.active }.map { it.videoId } })
                Reply.ok(mapOf("success" to true, "activeProgramIds" to ids))
            }
        }
        r.post("cms/api/owner/walls/{id}/programs/{pid}/layout") { call ->
            owner(call) { a ->
                val p = program(a, call)
                val spec = JsonParser.parseString(call.text("layout")).asJsonObject
                val slots = spec.getAsJsonArray("items").map { it.asJsonObject }.filter { it["type"].asString != "text" }
                val media = call.files("media")
                if (media.size != slots.size) return@owner Reply.error(400, "Every photo and video of the layout must be uploaded.")
                slots.zip(media).forEach { (item, f) -> item.addProperty("srcId", store(a, f).id) }
                // The stand-in renders no video: a layout with video plays its first video (the overlays are kept apart).
                val video = slots.zip(media).firstOrNull { it.first["type"].asString == "video" }?.second
                val texts = call.files("text")
                val shown = when {
                    video != null && texts.size == spec.getAsJsonArray("items").size() - slots.size -> store(a, video, "Layout", "video/mp4")
                    video == null && call.files("composite").size == 1 -> store(a, call.files("composite")[0], "Layout", "image/jpeg")
                    else -> return@owner Reply.error(400, "The layout's pictures are missing.")
                }
                val item = ProgramMedia(shown.id, layout = spec)
                val replaced = call.text("replaceId")?.let { id -> p.media.indexOfFirst { it.videoId == id } }
                when {
                    replaced == null -> p.media += item
                    replaced < 0 -> return@owner Reply.error(400, "The program has no such media.")
                    else -> p.media[replaced] = item
                }
                Reply.ok(mapOf("success" to true, "videoId" to shown.id))
            }
        }
        r.get("cms/api/owner/bookings") { call ->
            owner(call) { a ->
                val mine = Walls.bookings.filter { b -> Walls.walls.any { it.id == b.wallId && it.ownerId == a.id } }.reversed()
                Reply.ok(mapOf("bookings" to mine.map(Walls::bookingJson), "stats" to mapOf("total" to mine.size,
                    "revenue" to mine.filter { it.paymentId != null }.sumOf { it.amount }, "pending" to mine.count { it.status == "pending" })))
            }
        }
        r.get("cms/api/owner/notifications") { call -> owner(call) { Reply.ok(Walls.notesJson(it)) } }
        r.post("cms/api/owner/notifications/read") { call -> owner(call, Walls::notesRead) }
    }
}
