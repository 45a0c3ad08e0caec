// Backend replacement (see Backend.kt): vendors' won orders, board plans and activity updates.
package com.draronex.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Instant
import java.time.temporal.ChronoUnit

/** One activity of a stored plan; [status] is the latest status the vendor posted for it. */
class PlanActivity(val id: String, val name: String, val note: String, var status: String = "")

class PlanStage(val name: String, val target: String, val activities: List<PlanActivity>)

/** The production plan of one board ("board_<index>") of a won order; ops review it (approved | needs_changes). */
class BoardPlan(
    val orderId: Int,
    val boardId: String,
    var boardLabel: String,
    var stages: List<PlanStage>,
    var status: String = "draft",
    var submittedAt: String? = null,
    var submittedBy: String? = null,
    var reviewedAt: String? = null,
    var reviewedBy: String? = null,
    var reviewNote: String? = null,
    var rejectionReason: String? = null,
)

class ActivityUpdate(
    val id: Int, val plan: BoardPlan, val stageName: String, val activity: PlanActivity, val status: String?,
    val note: String?, val imageUrls: List<String>, val videoUrls: List<String>, val audioUrls: List<String>,
    val effortHours: Double?, val updatedBy: String, val createdAt: String = now(),
)

/** An uploaded photo, video or voice note, served back at its URL. */
class Media(val type: String, val data: ByteArray)

private fun now() = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()

object Production : Area {
    lateinit var templates: JsonArray
    lateinit var stageCategories: JsonObject
    val plans = mutableListOf<BoardPlan>()
    val updates = mutableListOf<ActivityUpdate>()
    val media = mutableMapOf<String, Media>()

    override fun reset() {
        val seed = Backend.seed("production")
        templates = seed.getAsJsonArray("templates")
        stageCategories = seed.getAsJsonObject("stage_categories")
        plans.clear(); updates.clear(); media.clear()
        seed.getAsJsonArray("plans").map { it.asJsonObject }.forEach { p ->
            val stages = p.getAsJsonArray("stages").map { it.asJsonObject }.map { s ->
                PlanStage(s["name"].asString, "", s.getAsJsonArray("activities").map { PlanActivity(Backend.newId("act_"), it.asString, "") })
            }
            plans += BoardPlan(p["order_id"].asInt, p["board_id"].asString, p["board_label"].asString, stages, p["status"].asString,
                p.str("submitted_at"), p.str("submitted_by_name"), p.str("reviewed_at"), p.str("reviewed_by_name"), p.str("review_note"))
        }
        seed.getAsJsonArray("updates").map { it.asJsonObject }.forEach { u ->
            val plan = plan(u["order_id"].asInt, u["board_id"].asString)!!
            val stage = plan.stages.first { s -> s.activities.any { it.name == u["activity"].asString } }
            record(ActivityUpdate(updates.size + 1, plan, stage.name, stage.activities.first { it.name == u["activity"].asString },
                u.str("status"), u.str("note"), emptyList(), emptyList(), emptyList(), u["effort_hours"]?.asDouble,
                Vendors.award(Vendors.orders.first { it.id == plan.orderId })!!.vendor.fullName, u["created_at"].asString))
        }
    }

    fun plan(orderId: Int, boardId: String) = plans.firstOrNull { it.orderId == orderId && it.boardId == boardId }

    private fun record(u: ActivityUpdate) {
        updates += u
        u.status?.let { u.activity.status = it }
    }

    /** Share of the plan's activities whose latest status is Done. */
    fun progressPercent(p: BoardPlan): Int {
        val all = p.stages.flatMap { it.activities }
        return if (all.isEmpty()) 0 else all.count { it.status.equals("Done", true) } * 100 / all.size
    }

    /** The signed-in vendor's won order from the path (with its board, when the path names one), or an error reply. */
    private fun won(call: Call, answer: (Vendor, BidOrder) -> Reply): Reply = Vendors.signedIn(call) { v ->
        val o = Vendors.orders.firstOrNull { it.id == call.params["order_id"]?.toIntOrNull() && Vendors.award(it)?.vendor === v }
            ?: return@signedIn Reply.error(404, "Order not found.")
        val board = call.params["board_id"]
        if (board != null && Regex("board_(\\d+)").matchEntire(board)?.groupValues?.get(1)?.toInt() !in o.boards.indices)
            return@signedIn Reply.error(404, "Board not found.")
        answer(v, o)
    }

    private fun wonOrderJson(o: BidOrder) = mapOf(
        "order_id" to o.id, "board_count" to o.boards.size, "business_name" to o.businessName, "address" to o.address,
        "boards" to o.boards.map { b ->
            listOf("board_type", "size", "materials", "additional_info").associateWith { b.str(it).orEmpty() }
        },
        "awarded_bid_amount" to Vendors.award(o)!!.amount, "awarded_at" to o.closesAt.toString(),
    )

    private fun planJson(p: BoardPlan) = mapOf("stages" to p.stages.map { s ->
        mapOf("name" to s.name, "target" to s.target, "activities" to s.activities.map { a ->
            mapOf("activity_id" to a.id, "activity" to a.name, "activity_status" to a.status, "note" to a.note)
        })
    })

    private fun editable(p: BoardPlan) = p.status == "draft" || p.status == "needs_changes"

    /** Stores the marked stages with their applicable activities; an activity kept from the last save keeps its id. */
    private fun savePlan(call: Call, o: BidOrder): Reply {
        val boardId = call.params["board_id"]!!
        val old = plan(o.id, boardId)
        if (old != null && !editable(old))
            return Reply.refused("This plan is under review or approved and can no longer be edited.")
        val stages = call.json.getAsJsonArray("stages").map { it.asJsonObject }
            .filter { it["marked"]?.asBoolean != false }
            .map { s ->
                val name = s["name"].asString
                val kept = old?.stages?.firstOrNull { it.name == name }?.activities.orEmpty()
                PlanStage(name, s.str("target").orEmpty(), s.getAsJsonArray("activities").map { it.asJsonObject }
                    .filter { it["applicable"]?.asBoolean != false }
                    .map { a ->
                        val act = a["activity"].asString
                        kept.firstOrNull { it.name == act } ?: PlanActivity(Backend.newId("act_"), act, a.str("note").orEmpty())
                    })
            }
        val label = call.str("board_label").orEmpty()
        if (old == null) plans += BoardPlan(o.id, boardId, label, stages)
        else { old.stages = stages; old.boardLabel = label }
        return Reply.ok(mapOf("ok" to true, "message" to "Plan saved."))
    }

    private fun submitPlan(call: Call, v: Vendor, o: BidOrder): Reply {
        val p = plan(o.id, call.params["board_id"]!!) ?: return Reply.refused("Save the plan before submitting it.")
        if (!editable(p)) return Reply.refused("This plan has already been submitted.")
        p.status = "submitted"; p.submittedAt = now(); p.submittedBy = v.fullName; p.rejectionReason = null
        return Reply.ok(mapOf("ok" to true, "message" to "Plan submitted for review."))
    }

    private fun postUpdate(call: Call, v: Vendor, o: BidOrder): Reply {
        val p = plan(o.id, call.params["board_id"]!!)
        if (p?.status != "approved") return Reply.refused("Progress can be posted only on an approved plan.")
        val stage = p.stages.firstOrNull { s -> s.activities.any { it.id == call.params["activity_id"] } }
            ?: return Reply.error(404, "Activity not found.")
        fun urls(name: String) = call.json.getAsJsonArray(name)?.map { it.asString }.orEmpty()
        record(ActivityUpdate((updates.maxOfOrNull { it.id } ?: 0) + 1, p, stage.name,
            stage.activities.first { it.id == call.params["activity_id"] }, call.str("status"), call.str("note"),
            urls("image_urls"), urls("video_urls"), urls("audio_urls"),
            call.json["effort_hours"]?.takeIf { !it.isJsonNull }?.asDouble, v.fullName))
        return Reply.ok(mapOf("ok" to true, "message" to "Update posted."))
    }

    override fun routes(r: Router) {
        r.get("api/vendor/won-orders") { call ->
            Vendors.signedIn(call) { v ->
                Reply.ok(mapOf("ok" to true, "orders" to Vendors.orders.filter { Vendors.award(it)?.vendor === v }.map(::wonOrderJson)))
            }
        }
        r.get("api/vendor/plan/activity-templates") { call ->
            Vendors.signedIn(call) { Reply.ok(mapOf("ok" to true, "templates" to templates, "stage_categories" to stageCategories)) }
        }
        r.get("api/vendor/orders/{order_id}/boards/plan-status") { call ->
            won(call) { _, o ->
                Reply.ok(mapOf("ok" to true, "boards" to plans.filter { it.orderId == o.id }.map { p ->
                    mapOf("board_id" to p.boardId, "status" to p.status, "board_label" to p.boardLabel, "submitted_at" to p.submittedAt,
                        "reviewed_at" to p.reviewedAt, "review_note" to p.reviewNote, "rejection_reason" to p.rejectionReason)
                }))
            }
        }
        r.get("api/vendor/orders/{order_id}/boards/{board_id}/plan") { call ->
            won(call) { _, o ->
                val p = plan(o.id, call.params["board_id"]!!)
                Reply.ok(mapOf("ok" to true, "plan" to p?.let(::planJson), "status" to p?.status.orEmpty(),
                    "submitted_at" to p?.submittedAt, "reviewed_at" to p?.reviewedAt, "reviewed_by_name" to p?.reviewedBy,
                    "submitted_by_name" to p?.submittedBy, "review_note" to p?.reviewNote, "rejection_reason" to p?.rejectionReason))
            }
        }
        r.on("PUT", "api/vendor/orders/{order_id}/boards/{board_id}/plan") { call -> won(call) { _, o -> savePlan(call, o) } }
        r.post("api/vendor/orders/{order_id}/boards/{board_id}/plan/submit") { call -> won(call) { v, o -> submitPlan(call, v, o) } }
        r.get("api/vendor/orders/{order_id}/boards/{board_id}/updates") { call ->
            won(call) { _, o ->
                val boardId = call.params["board_id"]!!
                val p = plan(o.id, boardId)
                Reply.ok(mapOf("ok" to true, "boards" to listOf(mapOf(
                    "board_id" to boardId, "progress_percent" to (p?.let(::progressPercent) ?: 0),
                    "updates" to updates.filter { it.plan === p }.map { u ->
                        mapOf("update_id" to u.id, "activity_id" to u.activity.id, "stage_name" to u.stageName,
                            "activity_name" to u.activity.name, "status" to u.status, "note" to u.note, "image_urls" to u.imageUrls,
                            "video_urls" to u.videoUrls, "audio_urls" to u.audioUrls, "effort_hours" to u.effortHours,
                            "updated_by" to u.updatedBy, "created_at" to u.createdAt)
                    },
                ))))
            }
        }
        r.post("api/vendor/orders/{order_id}/boards/{board_id}/activities/{activity_id}/updates") { call ->
            won(call) { v, o -> postUpdate(call, v, o) }
        }
        r.post("api/vendor/activity-updates/upload") { call ->
            Vendors.signedIn(call) {
                val file = call.files("file").firstOrNull() ?: return@signedIn Reply.refused("No file was uploaded.")
                val name = Backend.newId("m_") + "." + file.fileName!!.substringAfterLast('.', "bin")
                media[name] = Media(file.contentType ?: "application/octet-stream", file.data)
                Reply.ok(mapOf("ok" to true, "url" to Backend.baseUrl + "uploads/vendor/" + name))
            }
        }
        r.get("uploads/vendor/{name}") { call ->
            media[call.params["name"]]?.let { Reply(200, it.data, it.type) } ?: Reply.error(404, "Not found.")
        }
    }
}
