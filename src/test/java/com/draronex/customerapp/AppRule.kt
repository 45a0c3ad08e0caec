package com.draronex.customerapp

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.draronex.backend.Backend
import com.draronex.backend.Customer
import com.draronex.backend.Shell
import com.draronex.backend.Tokens
import com.draronex.backend.Vendor
import com.draronex.backend.Vendors
import com.draronex.customerapp.utils.SessionManager
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * Every test's start: the backend replacement running with its seed state (the app reads its address once, so it
 * must run before anything touches the network), then MainActivity launched as its host launches it.
 */
class AppRule : TestRule {
    /**
     * Launches no activity itself. launch() does that, after the test has set the session the app
     * starts with.
     */
    val compose: ComposeTestRule = createEmptyComposeRule()
    private val backend = object : ExternalResource() {
        override fun before() {
            Backend.start()
            // FileProvider keeps the roots it read (under the first test's cacheDir) for the whole JVM
            FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        }

        // Compose's teardown posts a dispatch of its JVM-wide AndroidUiDispatcher.Main to the main looper; dropped by
        // Robolectric's reset, that dispatcher never runs again, and later tests' state writes are never applied.
        override fun after() = shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Null when a test never launched the app; the closer then only runs the main looper.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    /** Every test's end: the app closed and its main-thread work run, so that none of it spills into the next test. */
    private val closer = object : ExternalResource() {
        override fun after() {
            scenario?.close()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Order matters. The backend starts first and stops last, after Compose's teardown has posted
     * its dispatch. The closer sits innermost, so the activity is closed before the Compose rule
     * tears down.
     */
    override fun apply(base: Statement, description: Description): Statement =
        RuleChain.outerRule(backend).around(compose).around(closer).apply(base, description)

    /** Launches the app with [intent]; [onboarded] skips the first-run pages, as a returning user sees it. */
    fun launch(
        onboarded: Boolean = true,
        intent: Intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java),
    ): ActivityScenario<MainActivity> {
        // Set before the launch, so the activity starts with the flag already in place.
        if (onboarded) SessionManager.setOnboarded()
        return ActivityScenario.launch<MainActivity>(intent).also { scenario = it }
    }

    /** Scrolls the screen's list until [text] is composed and shown (lazy lists compose only what is visible). */
    fun scrollTo(text: String) = waitUntil("\"$text\" is not in the list") {
        // Throws while no scrollable list exists yet or the text has not been reached; each
        // failure is one more pass of waitUntil.
        runCatching { compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text)) }.isSuccess
    }

    /** Opens the Profile tab, waits for [shown] on it, and opens its menu [entry]. */
    fun openFromProfile(entry: String, shown: String = "Profile") {
        waitFor("Profile")
        // Only the bar's tab is selectable, while the same text can also appear on the screen
        // itself.
        compose.onNode(hasText("Profile") and isSelectable()).performClick()
        waitFor(shown)
        scrollTo(entry)
        compose.onNodeWithText(entry).performClick()
    }

    /** A returning customer: the backend knows them and the app holds their session, as after a login. */
    fun signInCustomer(name: String = "Asha Verma", phone: String = "+919876500001"): Customer {
        val c = Shell.newCustomer(name, phone)
        // A token issued by the backend for this customer, so the app's calls are answered as
        // theirs.
        SessionManager.token = Tokens.issue(c)
        SessionManager.userId = c.id
        SessionManager.userName = c.name
        SessionManager.userPhone = c.phone
        SessionManager.referralCode = c.referralCode
        return c
    }

    /** A returning vendor (by default the seed's Shree Signs): the app holds their vendor session, as after a login. */
    fun signInVendor(vendor: Vendor = Vendors.vendors.first(), termsAccepted: Boolean = true): Vendor {
        SessionManager.token = Tokens.issue(vendor)
        SessionManager.isVendor = true
        SessionManager.vendorTermsAccepted = termsAccepted
        return vendor
    }

    /** The one-time code the Firebase stand-in last sent to [phone], read from the log as the SMS would bring it. */
    fun otpFor(phone: String): String =
        ShadowLog.getLogsForTag("FirebaseAuth").last { it.msg.contains("for $phone:") }.msg.substringAfterLast(' ')

    /** Answers the picker the app just opened with [uris], as the system's picker hands one or several over. */
    fun pick(vararg uris: Uri) = scenario!!.onActivity { a ->
        val shadow = shadowOf(a)
        // The first Uri always goes in data, where a single pick is read.
        val result = Intent().setData(uris[0])
        // For several picks, clipData holds them all. For example, pick(a, b, c) gives data a and
        // clip items a, b and c, with a as the item the clip is built with.
        if (uris.size > 1) result.clipData = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        // Answers the last activity started for a result; fails if the app started none.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, result)
    }

    /** Lets the app run until the toast [text] shows. */
    fun waitForToast(text: String) = waitUntil("toast \"$text\" did not show", 10_000) { ShadowToast.getTextOfLatestToast() == text }

    /** Lets the app's clock and its network calls run until [text] shows. */
    fun waitFor(text: String, substring: Boolean = false, timeoutMs: Long = 15_000) =
        waitUntil("\"$text\" did not show", timeoutMs) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    /** Lets the app's clock and its network calls run (the main looper too) until [condition] holds. */
    fun waitUntil(failure: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
        // A wall-clock limit, separate from the Compose clock advanced below.
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            // Checked before each step, so a condition that already holds returns at once.
            check(System.currentTimeMillis() < end) { failure }
            compose.mainClock.advanceTimeBy(100)
            compose.waitForIdle()
            // Gives the backend's threads real time to answer between passes.
            Thread.sleep(10)
        }
    }
}

/** [v] and every view below it. */
internal fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
