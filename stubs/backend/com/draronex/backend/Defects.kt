// Backend replacement (see Backend.kt): the defect-monitoring devices set up on customers' orders, their readings, defect rules and relays.
package com.draronex.backend

import java.time.Duration
import java.time.Instant

class Reading(val voltage: Double, val current: Double, val power: Double, val deviceTimestamp: String?, val receivedAt: Instant)

/** A monitoring device on a customer's order and signs; a repeated configure replaces its settings and keeps its readings. */
class Device(val id: String, val customerId: String, val orderId: Int, val configId: Int) {
    lateinit var boardIds: List<String>
    var location: String? = null
    lateinit var wifiSsid: String
    var configToken = ""
    val ingestToken = Backend.newId("ing_")
    var relay = "on"
    var firmware: String? = null
    var firstSeen: Instant? = null
    var lastSeen: Instant? = null
    val readings = mutableListOf<Reading>()
    var events = 0
    /** Normal readings while the baseline is being collected; the baseline locks at [BASELINE_SAMPLES]. */
    val baselineSamples = mutableListOf<Reading>()
    var baselineAt: Instant? = null
}

object Defects : Area {
    const val VOLTAGE_THRESHOLD = 180.0
    const val BASELINE_SAMPLES = 30
    val devices = mutableListOf<Device>()

    override fun reset() {
        devices.clear()
    }

    private fun owned(call: Call, answer: (Device) -> Reply): Reply = Shell.signedIn(call) { c ->
        devices.firstOrNull { it.id == call.params["device_id"] && it.customerId == c.id }?.let(answer)
            ?: Reply.error(404, "Device not found.")
    }

    private fun boardKey(b: Map<String, Any?>) =
        (b["board_id"] as? String)?.ifBlank { null } ?: "board_idx_${(b["board_index"] as Number).toInt()}"

    private fun configure(call: Call, c: Customer): Reply {
        val orderId = call.json["source_order_id"].asInt
        val order = Shop.orders.firstOrNull { it.id == orderId && it.customerId == c.id } ?: return Reply.error(404, "Order not found.")
        val boardIds = call.json.getAsJsonArray("board_ids").map { it.asString }
        val ssid = call.str("customer_wifi_ssid").orEmpty()
        val id = call.str("device_id")?.ifBlank { null } ?: "DS-$orderId"
        val existing = devices.firstOrNull { it.id == id }
        when {
            boardIds.isEmpty() || !order.boards.map(::boardKey).containsAll(boardIds) -> return Reply.error(400, "Select signs of this order.")
            ssid.isBlank() || call.str("customer_wifi_password").isNullOrBlank() -> return Reply.error(400, "Wi-Fi name and password are required.")
            existing != null && (existing.customerId != c.id || existing.orderId != orderId) -> return Reply.error(409, "Device $id is set up on another order.")
        }
        val d = existing ?: Device(id, c.id, orderId, (devices.maxOfOrNull { it.configId } ?: 0) + 1).also { devices += it }
        d.boardIds = boardIds
        d.location = call.str("location_text")
        d.wifiSsid = ssid
        d.configToken = Backend.newId("cfg_")
        return Reply.ok(mapOf(
            "message" to "Device configured.",
            "config" to mapOf("config_id" to d.configId, "config_token" to d.configToken, "source_order_id" to orderId,
                "board_ids" to boardIds, "location_text" to d.location, "wifi_ssid" to ssid, "device_id" to d.id),
            "esp32_payload" to mapOf("ssid" to ssid, "password" to call.str("customer_wifi_password"),
                "order_id" to orderId.toString(), "location" to d.location.orEmpty()),
            "backend_payload" to deviceLinks(d) + ("voltage_threshold" to VOLTAGE_THRESHOLD),
        ))
    }

    private fun deviceLinks(d: Device) = mapOf("register_url" to Backend.baseUrl + "api/defect-system/register",
        "telemetry_url" to Backend.baseUrl + "api/defect-system/telemetry", "ingest_token" to d.ingestToken)

    /** Stores a reading and applies the rules: 1 voltage below the threshold; with a locked baseline and the relay on,
     *  3 partial failure (current under 0.5x the baseline) and 4 overcurrent (over 1.8x). Normal readings build the baseline. */
    private fun record(d: Device, r: Reading) {
        d.readings += r
        d.firstSeen = d.firstSeen ?: r.receivedAt
        d.lastSeen = r.receivedAt
        val base = d.baselineSamples.takeIf { d.baselineAt != null }?.map { it.current }?.average()
        val defect = r.voltage < VOLTAGE_THRESHOLD ||
            (base != null && d.relay == "on" && (r.current < 0.5 * base || r.current > 1.8 * base))
        if (defect) d.events++
        else if (d.baselineAt == null && d.relay == "on") {
            d.baselineSamples += r
            if (d.baselineSamples.size == BASELINE_SAMPLES) d.baselineAt = r.receivedAt
        }
    }

    private fun deviceJson(d: Device): Map<String, Any?> {
        val last = d.readings.lastOrNull()
        val base = d.baselineSamples.takeIf { d.baselineAt != null }
        val order = Shop.orders.first { it.id == d.orderId }
        return mapOf(
            "device_id" to d.id, "source_order_id" to d.orderId, "board_ids" to d.boardIds, "location_text" to d.location,
            "status" to when {
                d.lastSeen == null -> "pending"
                Duration.between(d.lastSeen, Instant.now()) < Duration.ofMinutes(5) -> "online"
                else -> "offline"
            },
            "first_seen_at" to d.firstSeen?.toString(), "last_seen_at" to d.lastSeen?.toString(),
            "customer_name" to Shell.customers.firstOrNull { it.id == d.customerId }?.name, "customer_business_name" to null,
            "source_order_stage" to order.stage, "latest_voltage" to last?.voltage, "latest_current" to last?.current,
            "latest_power" to last?.power, "latest_device_timestamp" to last?.deviceTimestamp,
            "latest_received_at" to last?.receivedAt?.toString(), "support_events_count" to d.events,
            "firmware_version" to d.firmware, "baseline_voltage" to base?.map { it.voltage }?.average(),
            "baseline_current" to base?.map { it.current }?.average(), "baseline_power" to base?.map { it.power }?.average(),
            "baseline_sample_count" to d.baselineSamples.size, "baseline_recorded_at" to d.baselineAt?.toString(),
            "relay_state" to d.relay,
        )
    }

    override fun routes(r: Router) {
        r.post("api/customer/defect-system/configure") { call -> Shell.signedIn(call) { configure(call, it) } }
        r.get("api/customer/defect-system/devices") { call ->
            Shell.signedIn(call) { c ->
                Reply.ok(mapOf("devices" to devices.filter { it.customerId == c.id }.map(::deviceJson),
                    "voltage_threshold" to VOLTAGE_THRESHOLD))
            }
        }
        r.get("api/customer/defect-system/devices/{device_id}/telemetry") { call ->
            owned(call) { d ->
                val limit = call.query["limit"]?.toInt() ?: 300
                Reply.ok(mapOf("device_id" to d.id, "history" to d.readings.takeLast(limit).map {
                    mapOf("voltage" to it.voltage, "current" to it.current, "power" to it.power,
                        "device_timestamp" to it.deviceTimestamp, "received_at" to it.receivedAt.toString())
                }))
            }
        }
        r.post("api/customer/defect-system/devices/{device_id}/relay") { call ->
            owned(call) { d ->
                val state = call.str("state")
                if (state != "on" && state != "off") return@owned Reply.error(400, "State must be on or off.")
                d.relay = state
                Reply.ok(mapOf("device_id" to d.id, "relay_state" to state, "message" to "Relay switched $state."))
            }
        }
        // The device's side: it knows its order (sent to it at setup), registers for its ingest token, then sends
        // readings with that token and gets the relay state it must hold in each reply.
        r.post("api/defect-system/register") { call ->
            val orderId = call.str("order_id")?.toIntOrNull()
            val d = devices.lastOrNull { it.orderId == orderId && (call.str("device_id") ?: it.id) == it.id }
                ?: return@post Reply.error(404, "No device is set up on this order.")
            d.firmware = call.str("firmware_version") ?: d.firmware
            Reply.ok(deviceLinks(d) + mapOf("ok" to true, "device_id" to d.id, "relay_state" to d.relay))
        }
        r.post("api/defect-system/telemetry") { call ->
            val d = devices.firstOrNull { it.ingestToken == call.token } ?: return@post Reply.error(401, "Unknown ingest token.")
            val v = call.json["voltage"].asDouble
            val a = call.json["current"].asDouble
            record(d, Reading(v, a, call.json["power"]?.asDouble ?: (v * a), call.str("device_timestamp"), Instant.now()))
            Reply.ok(mapOf("ok" to true, "relay_state" to d.relay))
        }
    }
}
