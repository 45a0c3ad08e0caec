/*
 * Drives the vendor side of the app end to end under Robolectric through Compose test nodes,
 * against the in-memory Vendors backend. Each test edits that backend's vendors, orders, bids and
 * fines directly, before or while the UI runs. Tests either sign a vendor in through AppRule and
 * launch, or walk the partner OTP login from the Profile tab. Helpers match nodes by text plus a
 * role (clickable, selectable, toggleable), so a heading and a button with the same words stay
 * apart. Changes made on the backend mid-test reach the screen only at a poll, which a test forces
 * by advancing the Compose main clock.
 */
package com.draronex.customerapp

import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import com.draronex.backend.Bid
import com.draronex.backend.Fine
import com.draronex.backend.Vendor
import com.draronex.backend.Vendors
import com.draronex.customerapp.utils.SessionManager
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class VendorTest {
    /**
     * AppRule supplies the Compose test rule, launching, text waits and the session shortcuts that
     * every test here uses.
     */
    @get:Rule val app = AppRule()

    /**
     * These getters read Vendors.vendors on each access rather than holding one object from
     * construction.
     */
    private val shree get() = Vendors.vendors[0]
    private val apex get() = Vendors.vendors[1]
    /**
     * first throws when no order has the id, so a wrong id fails the test at once.
     */
    private fun order(id: Int) = Vendors.orders.first { it.id == id }
    /**
     * Waits for the text, then also requires a click action, so a heading with the same words
     * (such as the Place Bid title) is not the node that gets clicked.
     */
    private fun click(text: String) { app.waitFor(text); app.compose.onNode(hasText(text) and hasClickAction()).performClick() }
    /**
     * Bottom-bar items are the selectable nodes, so plain text with the same label is skipped.
     */
    private fun tab(label: String) = app.compose.onNode(hasText(label) and isSelectable()).performClick()

    /** Another vendor's bid, as the server records it (the window reopens for four hours). */
    private fun bidBy(v: Vendor, orderId: Int, amount: Double) {
        // The id follows the list size, so each call gets a larger id than the one before. Moving
        // closesAt then mimics the server extending the window after a rival bid.
        Vendors.bids += Bid(Vendors.bids.size + 100, orderId, v, amount)
        order(orderId).closesAt = Instant.now().plus(Vendors.WINDOW)
    }

    /** From the login screen's partner branch: [phone] (10 digits) up to the OTP screen. */
    private fun partnerLogin(phone: String) {
        // Starts a fresh launch, then goes Profile → Login / Register → Mobile Number.
        app.launch()
        app.waitFor("Profile")
        tab("Profile")
        app.waitFor("Login / Register →")
        app.compose.onNodeWithText("Login / Register →").performClick()
        app.waitFor("Mobile Number")
        app.compose.onNodeWithText("Mobile Number").performTextInput(phone)
        // Flips the only toggleable node on the login screen, the partner switch. onNode fails if
        // more than one node matches.
        app.compose.onNode(isToggleable()).performClick()
        // Ends after Send OTP: a new number then reaches the sign-up form and a known one reaches
        // Verify OTP, as the tests show.
        click("Send OTP")
    }

    /**
     * Polls the semantics tree for up to 10 s until no node carries the text; a timeout fails the
     * test.
     */
    private fun waitGone(text: String) =
        app.compose.waitUntil(10_000) { app.compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    private fun enterOtp(code: String) {
        // Uses replacement rather than input, so a second call overwrites a wrong code instead of
        // appending to it.
        app.compose.onNodeWithText("OTP").performTextReplacement(code)
        click("Verify")
    }

    @Test
    fun newVendorSignsUpThroughOtpAccountCreatedAndAgreementToVendorHome() {
        // Ten digits with no prefix; the later assertion expects the stored phone with the prefix
        // added.
        partnerLogin("9811122233")
        app.waitFor("GST No.")
        app.compose.onNodeWithText("Full Name").performTextInput("Kiran Kale")
        app.compose.onNodeWithText("GST No.").performTextInput("27abcde1234f1z5")
        // This second Send OTP is the sign-up form's own button, pressed after name and GST are
        // filled.
        click("Send OTP")
        app.waitFor("Verify OTP")
        enterOtp(app.otpFor("+919811122233"))
        app.waitFor("Account created")
        val v = Vendors.vendors.last()
        // The GST typed in lower case is expected back upper-cased.
        assertEquals(listOf("Kiran Kale", "27ABCDE1234F1Z5", "+919811122233"), listOf(v.fullName, v.gstNumber, v.phone))
        // The account exists before the agreement, with terms still unaccepted.
        assertNull(v.termsAcceptedAt)
        click("Continue")
        app.waitFor("Vendor Agreement")
        app.compose.onNode(isToggleable()).performClick()
        click("Continue")
        app.waitFor("Vendor Dashboard")
        assertNotNull(v.termsAcceptedAt)
        // Both session flags must be set for a later launch to skip the agreement.
        assertTrue(SessionManager.isVendor && SessionManager.vendorTermsAccepted)
    }

    @Test
    fun existingVendorLogsInWithTheCodeAndSkipsTheAcceptedAgreement() {
        partnerLogin("9800000001")
        app.waitFor("Verify OTP")
        val code = app.otpFor("+919800000001")
        // Picks a code that surely differs from the real one: if the real code is 000000 it sends
        // 111111, otherwise it sends 000000.
        enterOtp(if (code == "000000") "111111" else "000000")
        app.waitFor("The SMS verification code is invalid.")
        // The retry with the right code happens on the same screen, after the error.
        enterOtp(code)
        app.waitFor("Vendor Dashboard")
        // A known phone logs in without adding a second vendor record.
        assertEquals(1, Vendors.vendors.count { it.phone == "+919800000001" })
        app.compose.onNodeWithText("Open Orders").performClick()
        app.waitFor("Sai Sweets") // loaded afresh: the app's first load ran before the login
    }

    @Test
    fun agreementIsAcceptedOnceAndThenSkipped() {
        // Clearing the timestamp, together with termsAccepted = false, puts the agreement in front
        // of the dashboard.
        apex.termsAcceptedAt = null
        app.signInVendor(apex, termsAccepted = false)
        val first = app.launch()
        app.waitFor("Vendor Agreement")
        // Continue is present but stays disabled until the box is ticked.
        app.compose.onNode(hasText("Continue") and hasClickAction()).assertIsNotEnabled()
        app.compose.onNode(isToggleable()).performClick()
        click("Continue")
        app.waitFor("Vendor Dashboard")
        assertNotNull(apex.termsAcceptedAt)
        // Closing the first scenario before relaunching means the second launch sees only stored
        // state.
        first.close()
        app.launch()
        app.waitFor("Vendor Dashboard")
        app.compose.onNodeWithText("Vendor Agreement").assertDoesNotExist()
    }

    @Test
    fun dashboardBadgesCountOutbidBidsAndPendingFinesAndTheBottomBarSwitchesSections() {
        app.signInVendor()
        // Shree bids on orders 101 and 102 and apex undercuts each, so the Track your bids badge
        // should count 2 outbid bids.
        Vendors.bids += Bid(50, 101, shree, 84000.0)
        bidBy(apex, 101, 82000.0)
        Vendors.bids += Bid(51, 102, shree, 41000.0)
        bidBy(apex, 102, 39000.0)
        // One pending fine gives the fines badge 1; approving it removes both the pop-up and the
        // badge.
        Vendors.fines += Fine(9, shree, 90, "custom", 500.0, "Site left untidy", customCategory = "Cleanliness")
        app.launch()
        app.waitFor("Vendor Dashboard")
        app.waitFor("Site left untidy")
        // The card title and its count merge into one node, so both texts are matched on the same
        // node.
        app.compose.onNode(hasText("Track your bids") and hasText("2")).assertExists()
        app.compose.onNode(hasText("Fines and your responses") and hasText("1")).assertExists()
        click("Approve")
        waitGone("Site left untidy")
        app.compose.onNode(hasText("Fines and your responses") and hasText("1")).assertDoesNotExist()

        tab("Orders")
        app.waitFor("Bidding Marketplace")
        app.compose.onNode(hasText("Orders") and isSelectable()).assertIsSelected()
        app.compose.onNode(hasText("My Bids") and isSelectable()).assertIsNotSelected()
        tab("My Bids")
        app.waitFor("Outbid")
        tab("Dashboard")
        app.waitFor("Track your bids")
    }

    @Test
    fun openOrdersListOnlyOrdersOpenForBiddingWithTheirNextBidLimit() {
        app.signInVendor()
        // Apex bids 40,000 on order 102 only.
        bidBy(apex, 102, 40000.0)
        app.launch()
        app.waitFor("Vendor Dashboard")
        app.compose.onNodeWithText("Orders open for bidding").performClick()
        app.waitFor("Bidding Marketplace")
        app.waitFor("Sai Sweets")
        app.compose.onAllNodesWithText("₹85,000", useUnmergedTree = true).assertCountEquals(2) // ceiling, no bids yet
        // The list is lazy, so Green Leaf Cafe must be scrolled into view before its texts exist.
        app.scrollTo("Green Leaf Cafe")
        // With one bid of 40,000, the next limit is 40,000 − 2,000 = 38,000, shown beside the bid
        // count.
        listOf("₹40,000", "₹38,000", "1 bid").forEach { app.compose.onNodeWithText(it, useUnmergedTree = true).assertExists() }
        app.compose.onNodeWithText("Metro Pharmacy").assertDoesNotExist() // not released
        app.compose.onNodeWithText("Royal Jewellers").assertDoesNotExist() // awarded
    }

    /**
     * Shared start for the detail tests: signed-in vendor, Orders tab, then the named order's
     * card.
     */
    private fun openOrder(business: String) {
        app.signInVendor()
        app.launch()
        app.waitFor("Vendor Dashboard")
        tab("Orders")
        app.waitFor(business)
        app.compose.onNodeWithText(business).performClick()
    }

    private fun openBidForm() {
        openOrder("Sai Sweets")
        app.waitFor("Place Bid") // the title shows before the detail has loaded
        // The button sits below the specs, so it is scrolled into view before the click.
        app.compose.onNode(hasText("Place Bid") and hasClickAction()).performScrollTo().performClick()
        app.waitFor("Your Bid Amount (₹) *")
    }

    @Test
    fun orderDetailShowsBoardSpecsAndBiddingStateOrTheAward() {
        openOrder("Sai Sweets")
        // The address appears only once the detail has loaded.
        app.waitFor("14 FC Road, Pune")
        app.compose.onNodeWithText("Main fascia").assertExists()
        app.compose.onNodeWithText("Gold mirror finish").performScrollTo()
        // Each performScrollTo also proves the node exists further down, since it fails on a
        // missing node.
        app.compose.onNodeWithText("Your Bid Must Be ≤").performScrollTo()
        app.compose.onNode(hasText("Place Bid") and hasClickAction()).performScrollTo()
        Espresso.pressBack()
        tab("My Bids")
        // Royal Jewellers is an order shree won, so its detail shows the award and has no bid
        // button.
        app.waitFor("Won")
        app.compose.onNodeWithText("Royal Jewellers", useUnmergedTree = true).performClick()
        app.waitFor("Awarded To")
        app.compose.onNodeWithText("Shree Signs").performScrollTo()
        app.compose.onNodeWithText("₹66,000").assertExists()
        app.compose.onNode(hasText("Place Bid") and hasClickAction()).assertDoesNotExist()
    }

    @Test
    fun bidPlacedLeadsThenAnotherVendorsLowerBidOutbidsItAndAtCloseTheLowestWins() {
        openBidForm()
        // 80,000 is accepted; the detail then shows it as the current lowest, with 80,000 − 2,000
        // = 78,000 as the next limit.
        app.compose.onNodeWithText("Your Bid Amount (₹) *").performTextInput("80000")
        click("Place Bid")
        app.waitFor("Current Lowest Bid")
        app.compose.onNodeWithText("₹78,000").performScrollTo()
        assertEquals(listOf(80000.0), Vendors.bids.filter { it.vendor === shree && it.orderId == 101 }.map { it.amount })
        // Placing the bid pushed closesAt to about now plus WINDOW; the 60 s margin covers the
        // time spent since then.
        assertTrue(order(101).closesAt!! > Instant.now().plus(Vendors.WINDOW).minusSeconds(60))
        Espresso.pressBack()
        tab("My Bids")
        app.waitFor("Leading")

        // Apex undercuts at 77,000 while My Bids is open.
        bidBy(apex, 101, 77000.0)
        app.compose.mainClock.advanceTimeBy(60_000) // the next poll
        app.waitFor("Outbid")
        tab("Dashboard")
        app.compose.onNode(hasText("Track your bids") and hasText("1")).assertExists()
        // Closing the window turns the outbid bid into Lost, and the row shows the lowest bid,
        // 77,000, as the award.
        order(101).closesAt = Instant.now().minusSeconds(1)
        tab("My Bids")
        app.waitFor("Lost")
        app.compose.onNode(hasText("Sai Sweets") and hasText("Awarded For") and hasText("₹77,000")).assertExists()
    }

    @Test
    fun serverRefusesABidAboveTheLimitOrAfterCloseAndTheVendorSeesWhy() {
        openBidForm()
        bidBy(apex, 101, 84000.0) // placed while the form is open
        // 85,000 is above the limit of 82,000, which is apex's 84,000 minus 2,000.
        app.compose.onNodeWithText("Your Bid Amount (₹) *").performTextInput("85000")
        click("Place Bid")
        app.waitFor("Your bid must be ₹82,000 or less: at least ₹2,000 below the current lowest bid.")
        // The second try is within the limit but comes after the close, so it fails for the other
        // reason.
        order(101).closesAt = Instant.now().minusSeconds(1)
        app.compose.onNodeWithText("Your Bid Amount (₹) *").performTextReplacement("80000")
        click("Place Bid")
        app.waitFor("Bidding has closed for this order.")
        // Neither refused bid was stored.
        assertTrue(Vendors.bids.none { it.vendor === shree && it.orderId == 101 })
    }

    @Test
    fun paymentsGroupReleasesByWonOrderAndOpenAPhoto() {
        app.signInVendor()
        app.launch()
        app.waitFor("Vendor Dashboard")
        tab("Payments")
        app.waitFor("Order #90 · Royal Jewellers")
        app.compose.onNodeWithText("₹66,000").assertExists() // the winning bid
        app.compose.onNodeWithText("₹46,000").assertExists() // released so far
        app.compose.onNodeWithText("After installation").assertExists()
        // Tapping the thumbnail opens a preview, found by its own description.
        app.compose.onNodeWithContentDescription("Payment photo").performClick()
        app.compose.onNodeWithContentDescription("Payment photo preview").assertExists()
    }

    @Test
    fun finesListShowsEachFineWithItsStatusAndNotes() {
        app.signInVendor()
        app.launch()
        app.waitFor("Vendor Dashboard")
        app.compose.onNodeWithText("Fines and your responses").performClick()
        app.waitFor("Order #90 · Royal Jewellers")
        listOf("₹2,000 applied", "Applied", "Pylon delivered two days late", "Waived", "Joints fixed on site the same day",
            "Verified by site visit").forEach { app.compose.onNodeWithText(it).assertExists() }
    }

    @Test
    fun newFinesPopUpAtTheNextPollAndAreAcceptedOrRejectedOnlyWithAReason() {
        app.signInVendor()
        app.launch()
        app.waitFor("Vendor Dashboard")
        val late = Fine(3, shree, 90, "missed_deadline", 1000.0, "Missed the install slot", createdAt = "2026-12-01T09:00:00Z")
        val broken = Fine(4, shree, 90, "damaged_material", 3000.0, "Cracked acrylic face", createdAt = "2026-12-02T09:00:00Z")
        // Added newer first, yet the pop-up shows the older one first, so the order follows
        // creation time, not list order.
        Vendors.fines += listOf(broken, late)
        // The fines appear only at the poll that this clock advance triggers.
        app.compose.mainClock.advanceTimeBy(60_000)
        app.waitFor("Missed the install slot") // the oldest first
        click("Approve")
        app.waitFor("Cracked acrylic face")
        // Approving sets fine_accepted, and the next pending fine then shows.
        assertEquals("fine_accepted", late.status)
        click("Reject")
        // Confirm stays disabled until a reason is typed.
        app.compose.onNode(hasText("Confirm Reject") and hasClickAction()).assertIsNotEnabled()
        app.compose.onNodeWithText("Reason for rejection").performTextInput("Damaged by the courier")
        click("Confirm Reject")
        // The status changes only after the request completes, hence the wait.
        app.compose.waitUntil(10_000) { broken.status != "pending" }
        assertEquals(listOf("rejected_by_vendor", "Damaged by the courier"), listOf(broken.status, broken.rejectReason))
        // The pop-up closes once no pending fine is left.
        waitGone("Fine Raised")
    }

    @Test
    fun vendorSessionRegistersThePushToken() {
        app.signInVendor()
        app.launch()
        // The test passes once the vendor record holds this device's Firebase Messaging token,
        // within 10 s.
        val device = FirebaseMessaging.getInstance().token.result
        app.compose.waitUntil(10_000) { shree.fcmToken == device }
    }

    @Test
    fun orderOpensFromTheNotificationExtraAfterTheSplash() {
        app.signInVendor()
        // The extra carries order id 102 into the activity at start.
        app.launch(intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_VENDOR_ORDER_ID, 102))
        app.waitFor("Green Leaf Cafe")
        // Advances the clock 5 s, past the splash, before checking the order screen.
        app.compose.mainClock.advanceTimeBy(5_000)
        app.compose.onNodeWithText("Order #102").assertExists()
        // Back leads to the dashboard, so the order opened on top of it rather than replacing it.
        Espresso.pressBack()
        app.waitFor("Vendor Dashboard")
    }
}
