/*
 * Tests the video-wall and standee features end to end under Robolectric, with the in-memory
 * Walls, Tokens and Shell backends seeded or inspected directly. The hub opened from Profile
 * bridges the app session into a CMS session. It stores a CMS token in SessionManager, asks for
 * login when the app token is refused, and asks for a KYC sign-up when the customer has no CMS
 * account. Booking runs walls → day and slots → video → review, then either a Razorpay checkout
 * driven by Checkout.approveNextPayment or a booking without payment; the results land in
 * Walls.bookings and Walls.orders. Map taps, file picks and video lengths are simulated through
 * the osmdroid views, AppRule.pick and Robolectric shadows.
 */
package com.draronex.customerapp

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import com.draronex.backend.CmsAccount
import com.draronex.backend.CmsNote
import com.draronex.backend.Shell
import com.draronex.backend.Shop
import com.draronex.backend.Tokens
import com.draronex.backend.WallBooking
import com.draronex.backend.Walls
import com.draronex.customerapp.utils.SessionManager
import com.razorpay.Checkout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class WallsTest {
    @get:Rule val app = AppRule()
    /**
     * An ISO date text three days ahead. It is both typed into the range picker and compared with
     * stored booking dates, so every booking falls on a future day.
     */
    private val day = LocalDate.now().plusDays(3).toString()
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    /** A signed-in customer with a buyer account in the CMS ([session]: the app already holds its CMS token). */
    private fun buyer(session: Boolean = false): CmsAccount {
        val c = app.signInCustomer()
        // Role customer and KYC verified, with the signed-in customer's name and phone. Without
        // session, the app holds no CMS token, so the hub's bridge has to issue one for this
        // account.
        return CmsAccount("cms_asha", c.name, c.phone, "customer", "verified").also {
            Walls.accounts += it
            // Issuing the token here lets routes that need a CMS session open without passing
            // through the hub.
            if (session) SessionManager.setCmsToken(Tokens.issue(it))
        }
    }

    /**
     * Adds a booking straight to the backend, with its id built from the time and a fixed date. It
     * is confirmed when a payment id is given and pending otherwise.
     */
    private fun booking(a: CmsAccount, wall: String, time: String, amount: Double, paymentId: String?) =
        WallBooking("bk_$time", a.id, wall, "2026-12-01", time, "exclusive", null, 3600, "vid_1", amount,
            if (paymentId != null) "confirmed" else "pending", paymentId).also { Walls.bookings += it }

    private fun openHub() {
        app.openFromProfile("Create Standee")
        app.waitFor("Video walls & standees")
    }

    /** The owner side's home opened, on the owner's displays. */
    private fun assertOwnerHomeOpened() = app.waitFor("My displays")

    /**
     * Unlike the vendor tests' click, this matches any node with the text, clickable or not.
     */
    private fun click(text: String) { app.waitFor(text); app.compose.onNodeWithText(text).performClick() }
    /**
     * performScrollTo brings the node into view within its scrollable parent before the click, and
     * fails if the node is absent.
     */
    private fun scrollClick(text: String) = app.compose.onNodeWithText(text).performScrollTo().performClick()

    /** A file the pickers can hand over; [seconds] is its length as a video. */
    private fun file(name: String, seconds: Int? = null): Uri {
        // Writes 4096 bytes into the app cache, so the picked URI points at a real, non-empty
        // file.
        val uri = Uri.fromFile(File(context.cacheDir, name).apply { writeBytes(ByteArray(4096) { it.toByte() }) })
        seconds?.let {
            // The Robolectric MediaMetadataRetriever shadow reports this duration in milliseconds
            // for the URI: 20 s gives "20000". Files picked without seconds carry no duration.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, uri), MediaMetadataRetriever.METADATA_KEY_DURATION, "${it * 1000}")
        }
        return uri
    }

    /** Slots step: [day] typed into the range picker. */
    private fun chooseDay() {
        click("Choose dates")
        // Switches the date range picker from the calendar to text fields.
        app.compose.onNode(hasContentDescription("Switch to text input mode")).performClick()
        // Eight digits in month, day, year order, with no separators.
        val typed = LocalDate.parse(day).format(DateTimeFormatter.ofPattern("MMddyyyy"))
        app.compose.onNode(hasText("Start date") and hasSetTextAction()).performTextInput(typed)
        // Start and end are the same, so the range covers one day.
        app.compose.onNode(hasText("End date") and hasSetTextAction()).performTextInput(typed)
        app.compose.onNodeWithText("Apply").performClick()
    }

    private fun pickSlots(vararg times: String) {
        chooseDay()
        // Slots appear only once the day has loaded; waiting on the first one covers the rest.
        app.waitFor(times[0])
        times.forEach(::scrollClick)
        // The label counts the picked slots: two times give "Continue · 2 slots".
        click("Continue · ${times.size} slots")
    }

    private fun uploadVideo(name: String, seconds: Int) {
        click("Choose video")
        app.pick(file(name, seconds))
    }

    /** Taps [title]'s pin on the wall map (drawn first: a pin is hit only where it was drawn). */
    private fun tapMarker(s: ActivityScenario<MainActivity>, title: String) {
        s.onActivity { a ->
            val map = views(a.window.decorView).filterIsInstance<MapView>().single()
            // Draws the map into an offscreen bitmap so that each marker has a drawn position that
            // a touch can hit.
            map.draw(Canvas(Bitmap.createBitmap(map.width, map.height, Bitmap.Config.ARGB_8888)))
            val m = map.overlays.filterIsInstance<Marker>().single { it.title == title }
            // The on-screen pixel of the marker's geographic position.
            val p = map.projection.toPixels(m.position, null)
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
                // Sends a down and then an up event 10 ms apart, 30 px above that pixel.
                map.dispatchTouchEvent(MotionEvent.obtain(0, 10, it, p.x.toFloat(), p.y - 30f, 0))
            }
        }
        // Runs the main looper for a simulated second, so the callbacks posted by the tap
        // complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** From the hub: FC Road Junction found by search, 10:00 and 11:00 on [day], a 20 s video, to the review. */
    private fun bookFcRoadUpToReview() {
        openHub()
        app.compose.onNodeWithText("Book a wall or standee").performClick()
        app.waitFor("Phoenix Mall Atrium")
        app.compose.onNodeWithText("Search walls").performTextInput("FC Road")
        // The search text filters the list, so Phoenix Mall Atrium drops out.
        app.compose.onNodeWithText("Phoenix Mall Atrium").assertDoesNotExist()
        click("FC Road Junction")
        click("Continue · 1 selected")
        pickSlots("10:00", "11:00")
        uploadVideo("ad.mp4", 20)
        // Substring match, because the row carries more text than the file name and length.
        app.waitFor("ad.mp4 · 20s", substring = true)
        click("Review")
        app.waitFor("Quote")
    }

    @Test
    fun hubAsBuyerOpensBookingAndTheCmsTokenServesMyBookings() {
        // A buyer with no stored CMS token, so the bridge must issue one on entry.
        val a = buyer()
        booking(a, "w_pune_fc", "09:00", 1800.0, "pay_1")
        app.launch()
        openHub()
        app.compose.onNodeWithText("Book a wall or standee").performClick()
        app.waitFor("Choose walls")
        assertSame(a, Tokens[SessionManager.cmsToken]) // the bridge took the app session and handed a CMS session
        Espresso.pressBack()
        app.compose.onNodeWithText("My bookings").performClick()
        app.waitFor("FC Road Junction") // my/bookings answers only the CMS token
        app.compose.onNodeWithText("01 Dec 2026 · 09:00").assertExists()
    }

    @Test
    fun hubAsOwnerOpensTheOwnerHome() {
        // This phone matches the cms_ravi account already in Walls.accounts, whose role is owner.
        app.signInCustomer("Ravi", "+919800000011")
        app.launch()
        openHub()
        app.compose.onNodeWithText("List my display").performClick()
        assertOwnerHomeOpened()
        assertEquals("owner", SessionManager.getCmsRole())
        // The token maps to that existing account, so no new account was created.
        assertSame(Walls.accounts.first { it.id == "cms_ravi" }, Tokens[SessionManager.cmsToken])
    }

    @Test
    fun hubWithAnExpiredAppSessionLogsInAndComesBack() {
        // The customer exists in the backend, while the app holds a token the bridge refuses.
        Shell.newCustomer("Asha Verma", "+919876500001")
        SessionManager.token = "tok_expired"
        app.launch()
        openHub()
        app.compose.onNodeWithText("Book a wall or standee").performClick()
        app.waitFor("Log in to your DraroNex account to continue.")
        app.compose.onNodeWithText("Log in").performClick()
        app.waitFor("Phone Login")
        app.compose.onNodeWithText("Mobile Number").performTextInput("9876500001")
        app.compose.onNodeWithText("Send OTP").performClick()
        app.waitFor("Enter verification code")
        // The OTP is read as the last six characters of the last FirebaseAuth log line.
        val code = ShadowLog.getLogsForTag("FirebaseAuth").last().msg.takeLast(6)
        app.compose.onNodeWithText("OTP").performTextInput(code)
        app.compose.onNodeWithText("Verify").performClick()
        // After verifying, the app returns to the hub rather than to Profile.
        app.waitFor("Video walls & standees")
        app.compose.onNodeWithText("Book a wall or standee").performClick()
        app.waitFor("Sign-up") // signed in now: the bridge asks for the KYC sign-up
    }

    @Test
    fun kycSignupCreatesTheAccountInTheRoutesRole() {
        val c = app.signInCustomer()
        app.launch()
        openHub()
        app.compose.onNodeWithText("List my display").performClick()
        // With no CMS account yet, List my display leads to the owner sign-up.
        app.waitFor("Owner sign-up")
        // The name field is prefilled from the app profile.
        app.compose.onNode(hasText("Full name") and hasText("Asha Verma")).assertExists()
        app.compose.onNodeWithText("Address").performTextInput("12 MG Road, Pune")
        // Each document button opens a picker that is handed a small jpg file.
        listOf("Aadhaar card", "PAN card", "Your photo").forEach {
            scrollClick(it)
            app.pick(file("$it.jpg"))
        }
        scrollClick("Submit")
        assertOwnerHomeOpened()
        val a = Walls.accounts.last()
        // The account is created in the route's role, owner, with KYC pending.
        assertEquals(listOf("Asha Verma", c.phone, "owner", "pending", "12 MG Road, Pune"), listOf(a.name, a.phone, a.role, a.kycStatus, a.address))
        // Exactly the three photos were uploaded, keyed by the ids stored on the account.
        assertEquals(setOf(a.aadhaarPhoto, a.panPhoto, a.customerPhoto), Walls.files.keys)
        assertSame(a, Tokens[SessionManager.cmsToken])
    }

    @Test
    fun bookingPaidOnlineIsConfirmedInMyBookingsAndItsSlotsAreTaken() {
        val a = buyer()
        app.launch()
        bookFcRoadUpToReview()
        // Two slots at 1,800 each give 3,600.
        app.waitFor("₹3,600", substring = true)
        // The next checkout succeeds, approved with the shop's key secret; the next test shows
        // that a different secret fails verification.
        Checkout.approveNextPayment(Shop.RAZORPAY_KEY_SECRET)
        click("Pay ₹3,600 online")
        app.waitFor("Booking confirmed")
        val paid = Walls.bookings.map { listOf(it.accountId, it.wallId, it.date, it.time, it.status, it.amount) }
        // One confirmed booking per slot, in slot order, each 1,800 on day.
        assertEquals(listOf("10:00", "11:00").map { listOf(a.id, "w_pune_fc", day, it, "confirmed", 1800.0) }, paid)
        // The order's payment id is carried onto the bookings.
        assertEquals(Walls.orders.single().paymentId, Walls.bookings[0].paymentId)

        click("Book another")
        app.scrollTo("FC Road Junction")
        click("FC Road Junction")
        click("Continue · 1 selected")
        chooseDay()
        // The same wall on the same day now shows the paid slots as booked.
        app.waitFor("Booked")
        app.compose.onNode(hasText("11:00") and hasText("Booked")).assertExists()
        // 12:00 stays unbooked and still shows its price.
        app.compose.onNode(hasText("12:00") and hasText("₹1,800")).assertExists()
        app.compose.onNodeWithText("Continue · 0 slots").assertExists()
        Espresso.pressBack()
        app.compose.onNodeWithText("My bookings").performClick()
        // The spent total equals the paid order.
        app.waitFor("₹3,600") // spent
        app.compose.onAllNodesWithText("Confirmed").assertCountEquals(2)
    }

    @Test
    fun cancelledOrUnverifiedPaymentBooksNothing() {
        buyer()
        app.launch()
        bookFcRoadUpToReview()
        // Without approveNextPayment, the checkout ends as cancelled.
        click("Pay ₹3,600 online")
        app.waitForToast("Payment was cancelled.")
        Checkout.approveNextPayment("not the key secret")
        click("Pay ₹3,600 online")
        app.waitForToast("The payment could not be verified.")
        assertTrue(Walls.bookings.isEmpty())
        // Two orders were created, neither holds a payment id, and no booking exists.
        assertEquals(listOf(null, null), Walls.orders.map { it.paymentId })
    }

    @Test
    fun sharedBookingWithoutCheckoutFromTheFilteredMapRefusesAShortVideo() {
        val a = buyer()
        val s = app.launch()
        openHub()
        app.compose.onNodeWithText("Book a wall or standee").performClick()
        app.waitFor("BKC Skywalk Screen")
        // Typing part of the city name offers Mumbai as a suggestion.
        app.compose.onNodeWithText("City").performTextInput("Mum")
        app.compose.onNodeWithText("Mumbai").performClick()
        app.compose.onNodeWithText("Phoenix Mall Atrium").assertDoesNotExist()
        app.compose.onNode(hasText("Filters", substring = true)).performClick()
        app.compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[1] // the price range's upper thumb
            .performSemanticsAction(SemanticsActions.SetProgress) { it(1000f) }
        app.compose.onNode(hasText("Filters (1)", substring = true)).assertExists()
        // BKC Skywalk Screen falls outside the lowered upper price bound.
        app.compose.onNodeWithText("BKC Skywalk Screen").assertDoesNotExist()
        app.compose.onNodeWithText("Map").performClick()
        // The map must be laid out before its markers can be hit.
        app.compose.waitForIdle()
        // Picks the wall by its pin rather than by list text.
        tapMarker(s, "Bandra Cafe Standee")
        click("Continue · 1 selected")
        click("Shared")
        app.compose.onNodeWithContentDescription("More").performClick()
        pickSlots("12:00")
        uploadVideo("short.mp4", 5)
        // The short video is refused before any upload, so no video is stored.
        app.waitForToast("Video must be at least 10 seconds long.")
        assertTrue(Walls.videos.isEmpty())
        uploadVideo("cafe.mp4", 30)
        app.waitFor("cafe.mp4 · 30s", substring = true)
        click("Review")
        app.waitFor("Quote")
        // Booking without payment leaves the booking pending, with no payment id.
        click("Book without online payment")
        app.waitFor("Booking confirmed")
        val b = Walls.bookings.single()
        assertEquals(listOf(a.id, "w_mumbai_cafe", day, "12:00", "shared", 2, 60, 15.0, "pending", null),
            listOf(b.accountId, b.wallId, b.date, b.time, b.type, b.plays, b.seconds, b.amount, b.status, b.paymentId))

        click("Book another")
        app.scrollTo("Bandra Cafe Standee")
        click("Bandra Cafe Standee")
        click("Continue · 1 selected")
        chooseDay() // exclusive again: a shared booking leaves the slot to shared plays only
        app.waitFor("Booked")
        app.compose.onNode(hasText("12:00") and hasText("Booked")).assertExists()
        Espresso.pressBack()
        click("My bookings")
        // The row sums up the type, the plays and the price.
        app.waitFor("Shared · 2 plays · ₹15")
        app.compose.onNodeWithText("Pending").assertExists()
    }

    @Test
    fun standeeRouteShowsMyBookingsWithStats() {
        // With a CMS token already set, the home shows My Standee directly.
        val a = buyer(session = true)
        booking(a, "w_pune_fc", "09:00", 1800.0, "pay_1")
        // One paid booking and one unpaid booking.
        booking(a, "w_mumbai_bkc", "10:00", 5400.0, null)
        app.launch()
        app.waitFor("My Standee")
        app.compose.onNodeWithText("My Standee").performClick()
        app.waitFor("BKC Skywalk Screen")
        app.compose.onNodeWithText("₹1,800").assertExists() // spent: paid bookings only
        app.compose.onNodeWithText("Pending").assertExists()
        app.compose.onNodeWithText("Confirmed").assertExists()
    }

    @Test
    fun notificationsAreMarkedRead() {
        val a = buyer(session = true)
        // Two notes belong to the buyer and one to cms_ravi; only the buyer's notes are listed and
        // marked.
        Walls.notes += listOf(CmsNote("n1", a.id, "Booking confirmed", "2 slot(s) at FC Road Junction", "bk_1"),
            CmsNote("n2", a.id, "Video approved", "Your ad passed review", null), CmsNote("n3", "cms_ravi", "New booking", "x", null))
        app.launch()
        app.openFromProfile("My Standee Orders")
        app.waitFor("Notifications")
        app.compose.onNodeWithText("Notifications").performClick()
        app.waitFor("Video approved")
        app.compose.onNodeWithText("Mark all as read").performClick()
        // The button disappears once nothing is unread.
        app.compose.waitUntil(10_000) { app.compose.onAllNodesWithText("Mark all as read").fetchSemanticsNodes().isEmpty() }
        app.compose.onNodeWithText("2").assertDoesNotExist() // the unread badge
        // Only the buyer's two notes turn read.
        assertEquals(listOf(true, true, false), Walls.notes.map { it.read })
    }

    @Test
    fun videoWallScreenLooksUpAndSetsTheCodeAndSwitchesTheInput() {
        app.signInCustomer("Ravi", "+919800000011")
        // Sets Ravi's CMS session directly, skipping the hub.
        SessionManager.setCmsToken(Tokens.issue(Walls.accounts.first { it.id == "cms_ravi" }))
        app.launch()
        app.openFromProfile("Create LED Video")
        app.waitFor("LED video wall")
        // A wall id that Ravi does not own.
        app.compose.onNodeWithText("Location ID").performTextInput("w_mumbai_bkc")
        app.compose.onNodeWithText("Look up code").performClick()
        app.waitFor("You have no wall with this ID.")
        app.compose.onNodeWithText("Location ID").performTextClearance()
        app.compose.onNodeWithText("Location ID").performTextInput("w_pune_fc")
        app.compose.onNodeWithText("Look up code").performClick()
        app.waitFor("Code found.")
        // The code field is found by its current value and cleared, then refilled through its
        // label.
        app.compose.onNodeWithText("FCROAD01").performTextClearance()
        app.compose.onNodeWithText("Wall code").performTextInput("FCROAD02")
        app.compose.onNodeWithText("Set code").performClick()
        app.waitFor("Code saved.")
        app.compose.onNodeWithText("Switch input").performClick()
        app.waitFor("The screen is switching its input.")
        // Exactly one switch was recorded, with the new code and the wall id.
        assertEquals(listOf("FCROAD02" to "w_pune_fc"), Walls.switches.map { it["code"] to it["wallId"] })
    }
}
