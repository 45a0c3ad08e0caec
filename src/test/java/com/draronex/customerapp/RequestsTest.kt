/*
 * Drives the customer app under Robolectric through its request flows and checks what lands in the
 * backend's Requests and Shell collections. The flows are the quote form, appointment bookings
 * paid by card or by test payment, and the quote coupon with its countdown window. Each test seeds
 * data, launches, and walks the screens by their visible texts. It arms
 * Checkout.approveNextPayment only where a payment should succeed. Where nothing is armed, the
 * tests expect "Payment was cancelled."; a wrong secret gets a failure message. The helpers share
 * the rule's screen, so each one expects the screen the previous step left.
 */
package com.draronex.customerapp

import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.draronex.backend.Quote
import com.draronex.backend.Requests
import com.draronex.backend.Shell
import com.draronex.backend.Shop
import com.draronex.customerapp.ui.navigation.AppNavGraph
import com.draronex.customerapp.ui.navigation.Routes
import com.draronex.customerapp.ui.theme.DraroNexTheme
import com.razorpay.Checkout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class RequestsTest {
    @get:Rule val app = AppRule()

    /**
     * Waits for the text and scrolls it into view before clicking, so targets further down a
     * scrolling form still get the click; type has no wait and needs the field already on screen.
     */
    private fun click(text: String) { app.waitFor(text); app.compose.onNodeWithText(text).performScrollTo().performClick() }
    private fun type(label: String, text: String) = app.compose.onNodeWithText(label).performTextInput(text)

    /** A quote the sales team has priced at ₹45,000 with a ₹5,000 coupon; [hoursOpen] since its window opened. */
    private fun pricedQuote(phone: String, hoursOpen: Long? = null) = Quote("Q1001", "Asha Verma", phone, null, "Neon Signs",
        null, null, 45000.0, 5000.0, hoursOpen?.let { System.currentTimeMillis() - it * 3600_000 }).also { Requests.quotes += it }

    /** From Home, the coupon banner (the carousel's first page, clicked before it turns). */
    private fun openCoupon() {
        app.launch()
        app.waitFor("Unlock your quote coupon")
        app.compose.onNodeWithText("Unlock your quote coupon").performClick()
        // "Check Offer" showing marks the coupon screen as ready; each test then types into,
        // clears or leaves the phone field as it needs.
        app.waitFor("Check Offer")
    }

    /** Profile's My Appointments, filled in up to the payment: a neon sign, tomorrow at 4 pm. */
    private fun appointmentUpToPayment() {
        // Waits for a Home product so the bottom bar is drawn before the Profile tab is picked;
        // isSelectable tells the tab apart from any other "Profile" text.
        app.launch()
        app.waitFor("LED Glow Sign Board")
        app.compose.onNode(hasText("Profile") and isSelectable()).performClick()
        app.scrollTo("My Appointments")
        app.compose.onNodeWithText("My Appointments").performClick()
        app.waitFor("Step 1 of 3")
        // The three steps fill category, product and requirement, then a time slot with the date
        // left as shown (assertBooked expects tomorrow), then contact details. The helper stops on
        // step 3 before any payment button.
        click("Category")
        app.compose.onNodeWithText("Neon Signs").performClick()
        click("Product")
        app.compose.onNodeWithText("Custom Neon Sign").performClick()
        type("Your requirement", "Cafe logo, 3 ft")
        click("Next")
        click("04:00 PM")
        click("Next")
        type("Name *", "Ravi Kumar")
        type("Phone *", "9876543210")
    }

    /**
     * Checks the single booked appointment field by field; dummy is true only on the test-payment
     * path. The date is computed from LocalDate.now(), so it holds on whatever day the suite runs.
     * 499 matches the "Pay ₹499 & Book" label, and single() also fails if a second booking was
     * stored.
     */
    private fun assertBooked(dummy: Boolean) {
        app.waitFor("Appointment booked!")
        app.compose.onNodeWithText("Booking ID: APT1001").assertExists()
        val a = Requests.appointments.single()
        assertEquals(
            listOf("Neon Signs", "Custom Neon Sign", "Cafe logo, 3 ft", "Ravi Kumar", "9876543210", LocalDate.now().plusDays(1).toString(), "04:00 PM", 499, dummy),
            listOf(a.category, a.productName, a.requirement, a.name, a.phone, a.date, a.timeSlot, a.amount, a.dummy),
        )
    }

    @Test
    fun quoteFormRecordsTheQuote() {
        // Nothing in the app navigates to route "quote": the test opens it on the app's own nav graph in MainActivity.
        val scenario = app.launch()
        app.waitFor("Get Quote")
        lateinit var nav: NavHostController
        // Replaces the activity's content with a fresh AppNavGraph whose controller is captured in
        // nav; the second wait makes sure the new graph is composed before navigate runs on it.
        scenario.onActivity { it.setContent { DraroNexTheme { AppNavGraph(rememberNavController().also { n -> nav = n }) } } }
        app.compose.waitForIdle()
        app.waitFor("Get Quote")
        scenario.onActivity { nav.navigate(Routes.QUOTE) }
        app.waitFor("Neon Signs")
        type("Name *", "Meera Joshi")
        type("Phone *", "9876522222")
        type("Email", "meera@example.com")
        app.compose.onNodeWithText("Neon Signs").performClick()
        type("Size (e.g. 10 x 3 ft)", "4 x 2 ft")
        type("Message", "For a cafe wall")
        click("Submit Quote Request")
        app.waitFor("Quote request sent!")
        // The ten digits typed come back as +919876522222, with the +91 prefix added; single()
        // also proves exactly one quote was recorded.
        val q = Requests.quotes.single()
        assertEquals(
            listOf("Meera Joshi", "+919876522222", "meera@example.com", "Neon Signs", "4 x 2 ft", "For a cafe wall"),
            listOf(q.name, q.phone, q.email, q.product, q.size, q.message),
        )
    }

    @Test
    fun paidAppointmentIsBookedWithTheSignedPayment() {
        appointmentUpToPayment()
        // Arms the next payment with the server's own secret, so its signature verifies and a pay_
        // id is stored; the test-payment path below stores null instead.
        Checkout.approveNextPayment(Shop.RAZORPAY_KEY_SECRET)
        click("Pay ₹499 & Book")
        assertBooked(dummy = false)
        assertTrue(Requests.appointments.single().paymentId!!.startsWith("pay_"))
    }

    @Test
    fun appointmentBookedWithATestPayment() {
        appointmentUpToPayment()
        click("Book with test payment")
        assertBooked(dummy = true)
        assertNull(Requests.appointments.single().paymentId)
    }

    @Test
    fun cancelledOrBadlySignedAppointmentPaymentBooksNothing() {
        appointmentUpToPayment()
        // Nothing is armed, so this first attempt is cancelled and the flow stays on step 3 for a
        // retry. The second attempt is signed with a wrong secret and must be refused before any
        // appointment is stored.
        click("Pay ₹499 & Book")
        app.waitFor("Payment was cancelled.")
        app.compose.onNodeWithText("Step 3 of 3").assertExists()
        Checkout.approveNextPayment("not the server's secret")
        click("Pay ₹499 & Book")
        app.waitFor("Could not book the appointment. Please contact support.")
        app.compose.onNodeWithText("Appointment booked!").assertDoesNotExist()
        assertTrue(Requests.appointments.isEmpty())
    }

    @Test
    fun signedInCustomerRedeemsTheCouponWithinItsWindow() {
        val c = app.signInCustomer()
        // With hoursOpen left null, the quote is seeded with no window start; the first Check
        // Offer opens it, as the assertNotNull below confirms.
        val quote = pricedQuote(c.phone)
        openCoupon()
        app.waitFor("Quote found: #Q1001")
        click("Check Offer")
        app.waitFor("Your discount: ₹5000")
        app.compose.onNodeWithText("Quote amount: ₹45000").assertExists()
        app.compose.onNodeWithText("24:00:00").assertExists() // the window opened at this first check (the host's clock stands still)
        assertNotNull(quote.windowOpenedAt)
        // The countdown starts at 24:00:00; advancing the Compose clock by 3,000 ms takes it to
        // 23:59:57.
        app.compose.mainClock.advanceTimeBy(3_000)
        app.compose.onNodeWithText("23:59:57").assertExists()
        Checkout.approveNextPayment(Shop.RAZORPAY_KEY_SECRET)
        click("Pay to Redeem")
        app.waitFor("Coupon redeemed!")
        // redeemedBy holds the payment id, so a pay_ prefix shows the redemption went through the
        // signed payment.
        assertTrue(quote.redeemedBy!!.startsWith("pay_"))
    }

    @Test
    fun newCustomerLogsInFromTheCouponAndComesBackToRedeemIt() {
        // The quote is seeded for a number with no signed-in customer, so Check Offer asks for a
        // login with that number.
        val quote = pricedQuote("+919876511111")
        openCoupon()
        type("Phone", "9876511111")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450)) // the preview's debounce
        app.waitFor("Quote found: #Q1001")
        click("Check Offer")
        app.waitFor("Log in with +919876511111 to unlock your coupon.")
        click("Log In")
        app.waitFor("Mobile Number")
        type("Mobile Number", "9876511111")
        click("Send OTP")
        // For an unknown number the first Send OTP reveals the Full Name field, and the second one
        // sends the code.
        app.waitFor("Full Name")
        type("Full Name", "Kiran Rao")
        click("Send OTP")
        app.waitFor("Enter verification code")
        // The code is taken as the final six characters of the last FirebaseAuth log message.
        type("OTP", ShadowLog.getLogsForTag("FirebaseAuth").last().msg.takeLast(6))
        click("Verify")
        app.waitFor("Your discount: ₹5000")
        // Verifying stores the number as a customer with the typed name. The flow then returns
        // straight to the coupon with the discount shown.
        assertEquals("Kiran Rao", Shell.customers.single { it.phone == "+919876511111" }.name)
        Checkout.approveNextPayment(Shop.RAZORPAY_KEY_SECRET)
        click("Pay to Redeem")
        app.waitFor("Coupon redeemed!")
        assertTrue(quote.redeemedBy!!.startsWith("pay_"))
    }

    @Test
    fun couponLookupAnswersAPhoneWithNoQuoteAndAnExpiredWindow() {
        val c = app.signInCustomer()
        // hoursOpen = 25 puts the window start 25 × 3,600,000 = 90,000,000 ms back. That is one
        // hour beyond the 24:00:00 countdown the first coupon test starts from, so the offer reads
        // as expired.
        val quote = pricedQuote(c.phone, hoursOpen = 25)
        openCoupon()
        // The phone field arrives filled, since the other signed-in tests click Check Offer
        // without typing, so it is cleared before each new number.
        app.compose.onNodeWithText("Phone").performTextClearance()
        type("Phone", "9876599999")
        click("Check Offer")
        app.waitFor("No quote found for +919876599999.")
        click("Try another number")
        app.compose.onNodeWithText("Phone").performTextClearance()
        // takeLast(10) drops the +91 prefix, matching how the field is typed.
        type("Phone", c.phone.takeLast(10))
        click("Check Offer")
        app.waitFor("The offer for quote #Q1001 has expired.")
        assertNull(quote.redeemedBy)
    }

    @Test
    fun cancelledOrBadlySignedCouponPaymentRedeemsNothing() {
        val c = app.signInCustomer()
        val quote = pricedQuote(c.phone)
        openCoupon()
        click("Check Offer")
        app.waitFor("Your discount: ₹5000")
        // The first Pay to Redeem has nothing armed and is cancelled. The second is signed with a
        // wrong secret and fails verification. Neither sets redeemedBy.
        click("Pay to Redeem")
        app.waitFor("Payment was cancelled.")
        Checkout.approveNextPayment("not the server's secret")
        click("Pay to Redeem")
        app.waitFor("Payment verification failed.")
        assertNull(quote.redeemedBy)
    }
}
