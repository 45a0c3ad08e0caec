/*
 * Drives the app's account flows through the UI under Robolectric, against the backend that
 * AppRule starts before each test. It covers phone OTP login, signup with a referral, email
 * signup, profile entries, logout, Refer & Earn totals, the update installer and the static pages.
 * Each test checks the screen text as well as the backend records (Shell, Tokens) and
 * SessionManager. The small helpers wrap AppRule so that each test reads as the steps a user
 * takes.
 */
package com.draronex.customerapp

import android.content.Intent
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.espresso.Espresso
import com.draronex.backend.Customer
import com.draronex.backend.Release
import com.draronex.backend.Shell
import com.draronex.backend.Tokens
import com.draronex.customerapp.ui.screens.SignupScreen
import com.draronex.customerapp.ui.theme.DraroNexTheme
import com.draronex.customerapp.utils.SessionManager
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Starts the backend and the Compose rule before each test and closes the activity after it.
     */
    @get:Rule val app = AppRule()

    /**
     * Bottom tabs are matched as selectable nodes, so a heading with the same text is not clicked
     * instead.
     */
    private fun tab(label: String) = app.compose.onNode(hasText(label) and isSelectable()).performClick()
    /**
     * Requiring a click action picks the button rather than a title with the same text.
     */
    private fun button(label: String) = app.compose.onNode(hasText(label) and hasClickAction())
    private fun type(field: String, text: String) = app.compose.onNodeWithText(field).performTextInput(text)

    /** Launches the app and opens [entry] of the Profile tab, which shows [shown] first. */
    private fun openFromProfile(entry: String, shown: String = "Login / Register →") {
        app.launch()
        app.openFromProfile(entry, shown)
    }

    private fun sendOtp(phone: String) {
        app.waitFor("Phone Login")
        type("Mobile Number", phone)
        button("Send OTP").performClick()
    }

    /** SignupScreen in MainActivity, with the activity's AuthViewModel (the one AppNavGraph holds): nothing navigates to route signup. */
    private fun signUp(email: String): () -> Boolean {
        // Becomes true only when the screen reports success.
        var signedUp = false
        // Replaces the launched activity's content with the signup screen alone, inside the app
        // theme.
        app.launch().onActivity { it.setContent { DraroNexTheme { SignupScreen(onBack = {}, onSignedUp = { signedUp = true }) } } }
        type("Full Name", "Meera Nair")
        type("Mobile Number", "9811122233")
        type("Email", email)
        type("Password", "secret12")
        button("Create Account").performClick()
        // Returned as a function so that the caller reads the flag as it is later, not its value
        // at return time.
        return { signedUp }
    }

    @Test
    fun existingCustomerLogsInWithPhoneAndCode() {
        val asha = Shell.newCustomer("Asha Verma", "+919876500001")
        openFromProfile("Login / Register →")
        sendOtp("9876500001")
        // The screen shows +91 before the ten digits that were typed.
        app.waitFor("We sent a 6-digit code to +91 9876500001")
        // Reads the code logged under the FirebaseAuth tag for this number.
        type("OTP", app.otpFor("+919876500001"))
        button("Verify").performClick()
        app.waitFor("Popular products")
        // The session token must map back to the same seeded customer object, not to a new
        // account.
        assertSame(asha, Tokens[SessionManager.token])
        assertEquals(1, Shell.customers.size)
        tab("Profile")
        app.waitFor("Asha Verma")
    }

    @Test
    fun newCustomerSignsUpWithAReferralCodeVerifiedAutomatically() {
        val ravi = Shell.newCustomer("Ravi Kumar", "+919800000001")
        // Firebase retrieves this code by itself for the new number, so sign-in completes without
        // a typed OTP.
        FirebaseAuth.getInstance().firebaseAuthSettings.setAutoRetrievedSmsCodeForPhoneNumber("+919800000002", "246810")
        openFromProfile("Login / Register →")
        sendOtp("9800000002")
        // An unknown number leads to the new-user form rather than to the code prompt.
        app.waitFor("New here — tell us your name")
        type("Full Name", "Neha Singh")
        type("Referral Code (optional)", ravi.referralCode)
        // The second Send OTP submits the name and the referral code, and automatic verification
        // then completes sign-in.
        button("Send OTP").performClick()
        app.waitFor("Popular products")
        val neha = Tokens[SessionManager.token] as Customer
        assertEquals(listOf("Neha Singh", "+919800000002"), listOf(neha.name, neha.phone))
        assertSame(ravi, neha.referredBy)
        // The new customer's reward equals one referral's worth.
        assertEquals(Shell.PER_REFERRAL, neha.referralReward, 0.0)

        // Switches the session to the referrer without going through the login screens.
        SessionManager.token = Tokens.issue(ravi)
        tab("Profile")
        app.waitFor("Ravi Kumar")
        app.compose.onNodeWithText("Refer & Earn").performClick()
        app.waitFor("Pending")
        app.compose.onNodeWithText("Neha Singh").assertExists()
        app.compose.onNodeWithText(ravi.referralCode).assertExists()
        app.compose.onNodeWithText("1").assertExists()
    }

    @Test
    fun shortPhoneAndWrongCodeAreRefused() {
        Shell.newCustomer("Asha Verma", "+919876500001")
        openFromProfile("Login / Register →")
        app.waitFor("Phone Login")
        // Nine digits are too short, so sending stays disabled.
        type("Mobile Number", "987650000")
        button("Send OTP").assertIsNotEnabled()
        button("Sign Up").performClick()
        type("Full Name", "Asha Verma")
        // Signup needs a valid number as well as a name.
        button("Send OTP").assertIsNotEnabled()
        button("Already have an account? Sign In").performScrollTo().performClick()
        // The nine digits typed earlier survive the mode switch, so one more digit makes a valid
        // ten-digit number.
        type("Mobile Number", "1")
        button("Send OTP").assertIsEnabled().performClick()
        app.waitFor("We sent a 6-digit code to +91 9876500001")
        // Adds one modulo a million and pads to six digits, so 999999 becomes 000000 and the
        // result always differs from the real code.
        val wrong = ((app.otpFor("+919876500001").toInt() + 1) % 1_000_000).toString().padStart(6, '0')
        type("OTP", wrong)
        button("Verify").performClick()
        app.waitFor("The SMS verification code is invalid.")
        assertFalse(SessionManager.isLoggedIn)
    }

    @Test
    fun emailSignUpCreatesTheAccountAndSignsIn() {
        val signedUp = signUp("meera@example.com")
        app.waitUntil("not signed up") { signedUp() }
        val meera = Shell.customers.single()
        assertEquals(listOf("Meera Nair", "meera@example.com", "+919811122233"), listOf(meera.name, meera.email, meera.phone))
        // The password is stored, but not as plain text.
        assertFalse(meera.passwordHash.isNullOrEmpty() || meera.passwordHash == "secret12")
        assertSame(meera, Tokens[SessionManager.token])
    }

    @Test
    fun signUpRefusedByTheServerShowsItsMessage() {
        Shell.newCustomer("Meera N", "+919800000009", "meera@example.com")
        // Differs from the seeded email only in case, so the server's duplicate check must ignore
        // case.
        val signedUp = signUp("Meera@Example.com")
        app.waitFor("An account with this email already exists.")
        assertFalse(signedUp())
        assertEquals(1, Shell.customers.size)
        assertNull(SessionManager.token)
    }

    @Test
    fun profileShowsTheServersDetailsOpensItsEntriesAndLogsOut() {
        val asha = app.signInCustomer()
        // Renamed on the backend after sign-in, so the profile must show the server's details
        // rather than the name stored in the session.
        asha.name = "Asha Rao"
        val token = SessionManager.token
        openFromProfile("My Orders", shown = "Asha Rao")
        app.waitFor("No orders yet")
        Espresso.pressBack()
        app.waitFor("My Quotes")
        app.compose.onNodeWithText("My Quotes").performClick()
        app.waitFor("Get a Quote")
        Espresso.pressBack()
        // Lets the back navigation settle before scrolling to the logout entry.
        app.compose.mainClock.advanceTimeBy(500)
        app.scrollTo("Logout")
        app.compose.onNodeWithText("Logout").performClick()
        app.waitFor("Phone Login")
        // Logout must also revoke the token on the backend.
        assertNull(Tokens[token])
        assertFalse(SessionManager.isLoggedIn)
    }

    @Test
    fun referEarnShowsCodeTotalsAndHistoryWithinTheRewardCap() {
        val me = app.signInCustomer()
        // Adds 41 friends, each with a unique zero-padded number, all referred with this
        // customer's code.
        repeat(41) { Shell.recordReferral(Shell.newCustomer("Friend $it", "+91980000%04d".format(it)), me.referralCode) }
        openFromProfile("Refer & Earn", shown = "Asha Verma")
        app.waitFor("Friend 40")
        app.compose.onNodeWithText(me.referralCode).assertExists()
        app.compose.onNodeWithText("41").assertExists()
        // The earned total is expected to show the reward cap, not the uncapped sum of 41 rewards.
        app.compose.onNodeWithText("₹2,000").assertExists()
        app.compose.onNodeWithText("₹0").assertExists()
        app.compose.onAllNodesWithText("₹50").onFirst().assertExists()
    }

    @Test
    fun newerReleaseIsOfferedAtStartAndOnProfileAndHandedToTheInstaller() {
        val apk = "DraroNex 1.2.0 apk".toByteArray()
        // The backend now offers a newer release whose download is exactly these bytes.
        Shell.release = Release("1.2.0", apk)
        val context = RuntimeEnvironment.getApplication()
        // Checks that the next started activity is a package-install view of a file whose contents
        // equal the release bytes.
        fun installed() = shadowOf(context).nextStartedActivity.let { intent ->
            assertEquals(listOf(Intent.ACTION_VIEW, "application/vnd.android.package-archive"), listOf(intent.action, intent.type))
            assertArrayEquals(apk, context.contentResolver.openInputStream(intent.data!!)!!.readBytes())
        }
        app.launch()
        app.waitFor("A new version (1.2.0) of the DraroNex app is available.")
        button("Update now").performClick()
        // Waits for any toast, then checks that it is the download-complete message.
        app.waitUntil("no toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Download complete. Follow the prompts to install the update.", ShadowToast.getTextOfLatestToast())
        installed()

        // Dismisses the startup prompt so that the offer on the Profile tab can be checked too.
        button("Later").performClick()
        app.waitFor("Profile")
        tab("Profile")
        app.waitFor("Login / Register →")
        app.scrollTo("Download & Install")
        app.compose.onNodeWithText("Version 1.2.0 is ready (you have 1.0.7)", substring = true).assertExists()
        button("Download & Install").performClick()
        // peek leaves the intent in place for installed() to take.
        app.waitUntil("no installer") { shadowOf(context).peekNextStartedActivity() != null }
        installed()
    }

    @Test
    fun aboutUsPage() {
        openFromProfile("About Us")
        app.waitFor("Why DraroNex")
        // Scrolling fails the test if the version line is missing.
        app.compose.onNodeWithText("Version 1.0.7").performScrollTo()
    }

    @Test
    fun privacyPolicyPage() {
        openFromProfile("Privacy Policy")
        app.waitFor("What we collect")
        app.compose.onNodeWithText("Who we share it with").performScrollTo()
    }
}
