/*
 * Drives the customer app's Product Defect System screen under Robolectric against the backend at
 * Backend.baseUrl, covering the device list, the relay switch, the detail sheet and the device
 * setup form. Each test first seeds state, either by writing Shop.orders, Defects.devices and
 * Tokens directly or through post, which calls the backend's HTTP endpoints as the app or an ESP32
 * would. Only then does it open the screen, act on Compose nodes and read the backend objects back
 * to check what the app sent. Time moves on two clocks: clock runs the main looper, where the
 * refresh countdown lives, and settle advances the Compose clock while background work finishes.
 */
package com.draronex.customerapp

import android.os.Looper
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.draronex.backend.Backend
import com.draronex.backend.Customer
import com.draronex.backend.Defects
import com.draronex.backend.Device
import com.draronex.backend.Esp32
import com.draronex.backend.Shop
import com.draronex.backend.ShopOrder
import com.draronex.backend.Tokens
import com.draronex.customerapp.utils.SessionManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DefectTest {
    @get:Rule val app = AppRule()

    /** A signed-in customer with order #1 of two signs (the second without a board id) and order #2 of none. */
    private fun customerWithOrder(): Customer = app.signInCustomer().also { c ->
        fun order(id: Int, vararg boards: Map<String, Any?>) =
            ShopOrder(id, c.id, c.name, c.phone, null, emptyList(), 24000.0, 0.0, "pay_$id", boards = boards.toMutableList())
        // The second sign has a null board_id, and deviceSetUpEndToEnd expects it to be named
        // board_idx_1 from its board_index. Order #2 has no signs, so the setup card must leave it
        // out.
        Shop.orders += order(1, mapOf("board_id" to "B1", "board_type" to "LED Glow", "size" to "6x3 ft", "board_index" to 0),
            mapOf("board_id" to null, "board_type" to "Neon", "size" to "4x2 ft", "board_index" to 1))
        Shop.orders += order(2)
    }

    /**
     * Sends body as JSON with an optional bearer token and parses the reply as a JSON object. No
     * status is checked; HttpURLConnection throws IOException from inputStream on an error status,
     * so a refused call fails the test at once.
     */
    private fun post(path: String, body: Map<String, Any?>, token: String?): JsonObject {
        val conn = URL(Backend.baseUrl + path).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        token?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
        conn.outputStream.use { it.write(Backend.gson.toJson(body).toByteArray()) }
        return JsonParser.parseString(conn.inputStream.reader().readText()).asJsonObject
    }

    /** Device [id] set up on order #1 as the app does, registered as the device does, sending [readings] (volts to amps). */
    private fun device(id: String, vararg readings: Pair<Double, Double>): String {
        // configure runs with the signed-in customer's session token, while register sends none.
        // register returns the ingest_token that the telemetry posts then use as their bearer.
        post("api/customer/defect-system/configure", mapOf("source_order_id" to 1, "board_ids" to listOf("B1"),
            "customer_wifi_ssid" to "ShopWiFi", "customer_wifi_password" to "pw12345", "location_text" to "Front $id", "device_id" to id),
            SessionManager.token)
        val ingest = post("api/defect-system/register", mapOf("order_id" to "1", "device_id" to id), null)["ingest_token"].asString
        readings.forEach { reading(ingest, it) }
        return ingest
    }

    private fun reading(ingest: String, r: Pair<Double, Double>) =
        post("api/defect-system/telemetry", mapOf("voltage" to r.first, "current" to r.second), ingest)

    private fun openScreen() {
        app.launch()
        app.openFromProfile("Product Defect System")
        app.waitFor("My devices", substring = true)
    }

    /** Lets [seconds] pass on the main looper, where the view model's countdown runs. */
    private fun clock(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Polls done on real time for up to 15 s, moving the Compose main clock 100 ms per round and
     * sleeping 10 ms so work on other threads can progress. Past the deadline, check throws
     * IllegalStateException("did not settle").
     */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "did not settle" }
            app.compose.mainClock.advanceTimeBy(100)
            Thread.sleep(10)
        }
    }

    /**
     * hasText matches whole strings by default, so a node reading "1231.0 V" does not count for
     * "231.0 V".
     */
    private fun gone(text: String) = app.compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()

    @Test
    fun devicesListedWithReadingsAndRefreshedEveryMinute() {
        customerWithOrder()
        // The newest reading is shown: 150.0 V × 0.500 A = 75.0 W. One defect event is expected,
        // the 150 V reading being below the 180.0 V threshold.
        val ingest = device("esp-front", 230.0 to 0.5, 150.0 to 0.5)
        openScreen()
        app.waitFor("Front esp-front")
        app.compose.onNodeWithText("esp-front · online").assertExists()
        app.compose.onNodeWithText("150.0 V").assertExists()
        app.compose.onNodeWithText("0.500 A").assertExists()
        app.compose.onNodeWithText("75.0 W").assertExists()
        app.compose.onNodeWithText("Defect events: 1", substring = true).assertExists()
        app.compose.onNodeWithText("Auto-refresh in 60s · Voltage threshold 180.0 V").assertExists()
        // Two seconds take the countdown from 60 to 58. The reading posted next appears only after
        // clock(60) passes the minute and the list reloads.
        clock(2)
        app.waitFor("Auto-refresh in 58s", substring = true)
        reading(ingest, 231.0 to 0.52)
        clock(60)
        settle { !gone("231.0 V") }
    }

    @Test
    fun relaySwitchesAtOnceIsDisabledInFlightAndStaysAfterRefresh() {
        customerWithOrder()
        val ingest = device("esp-front", 230.0 to 0.5)
        openScreen()
        app.waitFor("ON")
        val relay = app.compose.onNode(isToggleable())
        // The click and the assertions run while this thread holds Backend's monitor, so any
        // server code that synchronizes on Backend waits. This lets the test see the optimistic
        // off state with the switch disabled before the request ends.
        synchronized(Backend) {
            relay.performClick()
            relay.assertIsOff().assertIsNotEnabled()
        }
        // Once the switch is enabled again the request has finished, and the backend's device must
        // then hold relay "off".
        settle { runCatching { relay.assertIsEnabled() }.isSuccess }
        assertEquals("off", Defects.devices.single().relay)
        reading(ingest, 229.0 to 0.0)
        // A new reading plus a manual refresh checks that the reloaded list keeps the switch off
        // rather than resetting it.
        app.compose.onNodeWithContentDescription("Refresh").performClick()
        app.waitFor("229.0 V")
        relay.assertIsOff()
        app.compose.onNodeWithText("OFF").assertExists()
    }

    @Test
    fun relaySwitchTheServerRefusesIsRolledBack() {
        customerWithOrder()
        device("esp-front", 230.0 to 0.5)
        openScreen()
        app.waitFor("ON")
        // With the session token revoked, the toggle's request is refused with the permission
        // message. The switch must return to on and be enabled, and the backend's relay must stay
        // "on".
        Tokens.revoke(SessionManager.token)
        app.compose.onNode(isToggleable()).performClick()
        app.waitFor("You don't have permission to do this. Please sign in again.")
        app.compose.onNode(isToggleable()).assertIsOn().assertIsEnabled()
        assertEquals("on", Defects.devices.single().relay)
    }

    @Test
    fun detailSheetShowsTheLockedBaselineAndChartsWithRetryAndClose() {
        val c = customerWithOrder()
        // Thirty readings at 0.5 A, then one at 1.0 A. The expected locked baseline is 0.500 A,
        // and the expected bounds 0.250 A and 0.900 A are 0.5× and 1.8× that baseline, so the 1.0
        // A reading is the single defect event.
        device("esp-front", *Array(30) { 230.0 to 0.5 }, 230.0 to 1.0)
        openScreen()
        app.waitFor("Defect events: 1", substring = true)
        // The sheet opens with a revoked token, so its load fails and offers Retry. A freshly
        // issued token then lets Retry succeed.
        Tokens.revoke(SessionManager.token)
        app.compose.onNodeWithText("Front esp-front").performClick()
        app.waitFor("Retry")
        SessionManager.token = Tokens.issue(c)
        app.compose.onNodeWithText("Retry").performClick()
        // Done means Retry is gone and no indeterminate progress indicator is left, so the charts
        // have loaded.
        settle { gone("Retry") && app.compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }
        app.compose.onNodeWithText("LOCKED").assertExists()
        app.compose.onNodeWithText("0.500 A").assertExists()
        app.compose.onNodeWithText("Defect triggers: current < 0.250 A (partial)  or  > 0.900 A (overcurrent)").assertExists()
        app.compose.onNodeWithText("No readings").assertDoesNotExist()
        app.compose.onAllNodes(hasText("Power")).assertCountEquals(3)
        // Close lies below the charts, so it is scrolled into view first; the sheet counts as
        // closed once LOCKED no longer shows.
        app.compose.onNodeWithText("Close").performScrollTo().performClick()
        settle { gone("LOCKED") }
    }

    /** Opens the setup card and waits for the customer's orders with signs. */
    private fun openSetup() {
        app.compose.onNodeWithText("Set up a new device").performClick()
        app.waitFor("Order #1 · 2 sign(s)")
    }

    private fun type(label: String, text: String) = app.compose.onNodeWithText(label).performScrollTo().performTextInput(text)

    private fun configure() = app.compose.onNodeWithText("Configure device").performScrollTo().performClick()

    @Test
    fun deviceSetUpEndToEnd() {
        customerWithOrder()
        // Esp32.start returns the address typed into the form. Esp32.received records each JSON
        // body the app posted to it.
        val esp = Esp32.start()
        openScreen()
        openSetup()
        app.compose.onNodeWithText("Order #1 · 2 sign(s)").performClick()
        app.waitFor("Neon · 4x2 ft")
        type("Wi-Fi SSID", "ShopWiFi")
        type("Wi-Fi password", "secret99")
        type("Location", "Front window")
        type("Device ID (optional)", "esp-new")
        // The address field is cleared first because performTextInput appends to any text already
        // there.
        app.compose.onNodeWithText("ESP32 address").performScrollTo().performTextClearance()
        type("ESP32 address", esp)
        configure()
        app.waitFor("ESP32 configured and server synced successfully.")
        // single requires exactly one post to the ESP32. order_id reaches it as the string "1",
        // and the location carries the order and both sign ids.
        val sent = Esp32.received.single()
        assertEquals(listOf("ShopWiFi", "secret99", "1", "Front window|order:1|boards:B1,board_idx_1"),
            listOf("ssid", "password", "order_id", "location").map { sent[it].asString })
        val d = Defects.devices.single()
        assertEquals(listOf("B1", "board_idx_1"), d.boardIds)
        app.compose.onNodeWithText(d.configToken).assertExists()
        // The new device may lie below the fold, so waitUntil retries scrollTo until it stops
        // throwing.
        app.waitUntil("the new device is not listed") { runCatching { app.scrollTo("esp-new · pending") }.isSuccess }
    }

    @Test
    fun setupAsksForAnOrderThenTheWifiNameAndShowsTheServersRefusal() {
        customerWithOrder()
        val esp = Esp32.start()
        // A device esp-taken already exists with orderId 7. After the server refuses this setup,
        // it must keep 7, though the ESP32 itself still gets configured.
        Defects.devices += Device("esp-taken", "another customer", 7, 1)
        openScreen()
        openSetup()
        // Configure is pressed three times, so each check shows in turn: first the missing order,
        // then the missing SSID, then the server's refusal.
        app.compose.onNodeWithText("Order #2", substring = true).assertDoesNotExist()
        configure()
        app.waitFor("Select an order")
        app.compose.onNodeWithText("Order #1 · 2 sign(s)").performClick()
        configure()
        app.waitFor("Enter customer Wi-Fi SSID")
        type("Wi-Fi SSID", "ShopWiFi")
        type("Wi-Fi password", "secret99")
        type("Device ID (optional)", "esp-taken")
        app.compose.onNodeWithText("ESP32 address").performScrollTo().performTextClearance()
        type("ESP32 address", esp)
        configure()
        app.waitFor("ESP32 configured, but the server refused the configuration.")
        assertEquals(7, Defects.devices.single().orderId)
    }
}
