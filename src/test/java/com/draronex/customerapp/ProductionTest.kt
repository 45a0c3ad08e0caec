/*
 * Covers the vendor's production flow. It checks which orders count as won, builds a board plan
 * from its templates, resubmits a plan sent back, posts an activity update with a camera photo,
 * plays a voice note from the history, and sees the server refuse an update on a plan no longer
 * approved. Tests change Vendors and Production directly (adding bids, closing bidding windows,
 * setting a plan's status), then sign in as the vendor, launch MainActivity and read the stored
 * plans and updates back. The update tests rely on seeded order 90, with its approved plan for
 * board_0 and one update.
 */
package com.draronex.customerapp

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import com.draronex.backend.ActivityUpdate
import com.draronex.backend.Backend
import com.draronex.backend.Bid
import com.draronex.backend.BoardPlan
import com.draronex.backend.PlanActivity
import com.draronex.backend.PlanStage
import com.draronex.backend.Production
import com.draronex.backend.Vendors
import com.draronex.customerapp.utils.MediaCapture
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class ProductionTest {
    @get:Rule val app = AppRule()
    /**
     * Assigned only by openProduction; reading it in a test that launches otherwise throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    private val shree get() = Vendors.vendors[0]
    private fun order(id: Int) = Vendors.orders.first { it.id == id }
    /**
     * Requires a clickable node with the text, so plain labels with the same text are passed over.
     */
    private fun click(text: String) { app.waitFor(text); app.compose.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick() }
    /**
     * Moving closesAt one second into the past ends the bidding window; the tests then expect the
     * order to go to its lowest bid.
     */
    private fun closeBidding(id: Int) { order(id).closesAt = Instant.now().minusSeconds(1) }
    private fun stagesOf(p: BoardPlan) = p.stages.map { s -> s.name to s.activities.map { it.name } }

    /** Shree's bid on order 101 (two boards: LED Signage, Acrylic Letters) is the lowest when its window closes. */
    private fun shreeWins101() {
        Vendors.bids += Bid(60, 101, shree, 80000.0)
        closeBidding(101)
    }

    private fun openProduction() {
        app.signInVendor()
        scenario = app.launch()
        app.waitFor("Vendor Dashboard")
        app.compose.onNode(hasText("Production") and isSelectable()).performClick()
    }

    @Test
    fun wonOrdersAndProductionListOrdersAwardedToTheVendorAtCloseWithReleasedAmountsAndPlanStatuses() {
        // Shree leads 101 while bidding is still open, so it must not be listed yet. 102 is closed
        // but won by another vendor, so at first only seeded order 90 is expected.
        Vendors.bids += Bid(60, 101, shree, 80000.0) // leading, bidding still open
        Vendors.bids += Bid(61, 102, Vendors.vendors[1], 40000.0)
        closeBidding(102) // awarded to another vendor
        app.signInVendor()
        app.launch()
        app.waitFor("Vendor Dashboard")
        app.compose.onNodeWithText("Orders awarded to you").performClick()
        app.waitFor("Update Status") // the board's plan status loads after the order
        listOf("Won Orders", "Order #90", "1 won order", "Royal Jewellers", "₹66,000", "₹46,000 released of ₹66,000 bid", "Board 1",
            "Approved", "View Plan", "Update Status").forEach { app.waitFor(it) }
        app.compose.onNodeWithText("Order #101").assertDoesNotExist()
        app.compose.onNodeWithText("Order #102").assertDoesNotExist()

        Espresso.pressBack()
        app.compose.onNode(hasText("Production") and isSelectable()).performClick()
        app.waitFor("1 won order")
        // After 101 closes and the list refreshes, nothing is expected to be released of Shree's
        // ₹80,000 bid. Both of its boards must show "No plan yet" with a Create button.
        closeBidding(101)
        app.compose.onNodeWithContentDescription("Refresh").performClick()
        app.waitFor("2 won orders")
        app.waitFor("₹0 released of ₹80,000 bid")
        app.waitFor("LED Glow Sign Board · 12x3 ft")
        app.waitUntil("two orders without a plan") { app.compose.onAllNodesWithText("No plan yet").fetchSemanticsNodes().size == 2 }
        app.compose.onAllNodesWithText("Create").assertCountEquals(2)
    }

    @Test
    fun planBuiltFromTheBoardsTemplatesWithACustomStageIsSavedSubmittedAndViewed() {
        shreeWins101()
        openProduction()
        app.waitFor("LED Glow Sign Board · 12x3 ft")
        // The first Create belongs to the LED Signage board of order 101, which is stored as
        // board_0.
        app.compose.onAllNodesWithText("Create").onFirst().performClick()
        app.waitFor("Select stages for this board")
        app.compose.onNodeWithText("Electrical").assertExists() // LED Signage board
        app.compose.onNodeWithText("Letter Cutting").assertDoesNotExist() // Acrylic Letters only
        // The toggle inside Installation turns that stage off. Fabrication is then opened and
        // Paint frame unchecked, leaving 1 of its 2 activities.
        app.compose.onNode(isToggleable() and hasParent(hasText("Installation"))).performClick()
        click("Fabrication")
        click("Paint frame")
        app.compose.onNodeWithText("1 of 2 activities").assertExists()
        click("＋  Add Custom Stage")
        app.compose.onNodeWithText("Stage name").performTextInput("Corrugation")
        click("Add")
        app.compose.onAllNodes(hasText("Add Activity") and hasClickAction()).onLast().performScrollTo().performClick()
        app.compose.onNodeWithText("Activity name").performTextInput("Fold edges")
        click("Add")
        click("Save Draft")
        app.compose.waitUntil(10_000) { // saved, and the buttons back from "Saving…"
            Production.plan(101, "board_0") != null && app.compose.onAllNodesWithText("Save Draft").fetchSemanticsNodes().isNotEmpty()
        }
        val plan = Production.plan(101, "board_0")!!
        // The expected stages keep the templates' order with the custom stage last, and leave out
        // Installation and Paint frame.
        val saved = listOf("Design & Approval" to listOf("Prepare fabrication drawing", "Customer sign-off on artwork"),
            "Fabrication" to listOf("Cut and weld frame"), "Electrical" to listOf("Fit LED modules", "Wire power supply"),
            "Corrugation" to listOf("Fold edges"))
        assertEquals(saved, stagesOf(plan))
        assertEquals(listOf("draft", "Board 1"), listOf(plan.status, plan.boardLabel))

        click("Submit for Review")
        app.waitFor("Awaiting Review")
        assertEquals(listOf("submitted", "Shree Signs"), listOf(plan.status, plan.submittedBy))
        // Submitting must change status and submittedBy but leave the stages as saved.
        assertEquals(saved, stagesOf(plan))
        app.compose.onAllNodesWithText("View Plan").onFirst().performClick()
        app.waitFor("Production Plan")
        app.compose.onNodeWithText("Submitted by Shree Signs").assertExists()
        app.compose.onNodeWithText("Awaiting Review").assertExists()
        app.scrollTo("Fold edges")
        app.compose.onNodeWithText("Corrugation").assertExists()
        listOf("Paint frame", "Mount on site").forEach { app.compose.onNodeWithText(it).assertDoesNotExist() }
    }

    @Test
    fun planSentBackForChangesReopensFromItsSavedStagesAndIsResubmittedKeepingItsActivityIds() {
        shreeWins101()
        // The stored plan holds only Fabrication, with the template's Cut and weld frame and the
        // vendor's own Grind welds. The editor must rebuild from these rather than from fresh
        // templates.
        Production.plans += BoardPlan(101, "board_0", "Board 1",
            listOf(PlanStage("Fabrication", "", listOf(PlanActivity("act_cut", "Cut and weld frame", ""), PlanActivity("act_grind", "Grind welds", "")))),
            status = "needs_changes", rejectionReason = "Add the electrical stage")
        openProduction()
        app.waitFor("Needs Changes")
        app.compose.onNodeWithText("Add the electrical stage").assertExists()
        click("Edit Plan")
        app.waitFor("2 of 3 activities") // Paint frame was left out; Grind welds is the vendor's own
        app.compose.onNodeWithText("⚠️ Changes Requested — fix before resubmitting").assertExists()
        // Turning Electrical on adds its two template activities, as the rejection reason asks.
        app.compose.onNode(isToggleable() and hasParent(hasText("Electrical"))).performClick()
        click("Submit for Review")
        app.waitFor("Awaiting Review")
        val plan = Production.plan(101, "board_0")!!
        assertEquals(listOf("Fabrication" to listOf("Cut and weld frame", "Grind welds"), "Electrical" to listOf("Fit LED modules", "Wire power supply")),
            stagesOf(plan))
        // The resubmitted stage must reuse the stored activity ids rather than new ones, and the
        // rejection reason must be cleared.
        assertEquals(listOf("act_cut", "act_grind"), plan.stages[0].activities.map { it.id })
        assertEquals("submitted", plan.status)
        assertNull(plan.rejectionReason)
    }

    /** Approved plan of order 90 (seed): opens the update form of [activity] in [stage]. */
    private fun openUpdateForm(stage: String, activity: String) {
        openProduction()
        app.waitFor("Update Status")
        click("Update Status")
        app.waitFor("Board progress")
        click(stage)
        click(activity)
        app.waitFor("Post Update")
    }

    @Test
    fun activityUpdateWithACameraPhotoIsPostedAndShownInItsHistory() {
        // CAMERA is granted up front, so tapping Photo starts the camera intent with no permission
        // request.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        openUpdateForm("Fabrication", "Cut and weld frame")
        app.compose.onNodeWithText("14%").assertExists() // 1 of 7 activities done
        click("Done")
        app.compose.onNodeWithText("Note").performTextInput("Frame welded")
        app.compose.onNodeWithText("Effort (hours)").performTextInput("2.5")
        click("Photo")
        // The backend must store this 8x8 JPEG byte for byte.
        val photo = ByteArrayOutputStream().also {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        var activity: Activity? = null
        scenario.onActivity { activity = it }
        // The camera intent's EXTRA_OUTPUT Uri names the target file. The test writes the JPEG
        // into MediaCapture's captures directory under that Uri's last path segment, then delivers
        // RESULT_OK the way a camera app would.
        val camera = shadowOf(activity).nextStartedActivityForResult
        val target = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        File(MediaCapture.capturesDir(activity!!), target.lastPathSegment!!).writeBytes(photo)
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent())
        app.compose.waitForIdle()
        app.compose.onNodeWithContentDescription("Remove").assertExists()
        click("Post Update")
        // With 2 of 7 activities done, progress is 28.57%, which the screen is expected to show as
        // 28%.
        app.waitFor("28%")

        val update = Production.updates.last()
        assertEquals(listOf("Done", "Frame welded", 2.5, "Shree Signs"), listOf(update.status, update.note, update.effortHours, update.updatedBy))
        assertEquals("Done", update.activity.status)
        // The update's single image URL ends in the key of the stored media, whose bytes and type
        // are then checked.
        val media = Production.media.getValue(update.imageUrls.single().substringAfterLast('/'))
        assertArrayEquals(photo, media.data)
        assertEquals("image/jpeg", media.type)
        app.compose.onAllNodesWithContentDescription("History")[0].performClick()
        app.waitFor("Update history")
        app.compose.onNodeWithText("Frame welded").assertExists()
        app.compose.onNodeWithText("Effort: 2.5h · by Shree Signs").assertExists()
    }

    @Test
    fun voiceNoteInTheHistoryPlaysThoughTappedAgainWhileItPrepares() {
        val url = Backend.baseUrl + "uploads/brief.m4a"
        // single requires exactly one seeded update. Update 2 reuses its plan, stage and activity
        // and carries one audio URL.
        val first = Production.updates.single()
        Production.updates += ActivityUpdate(2, first.plan, first.stageName, first.activity, "Done", "Voice brief",
            emptyList(), emptyList(), listOf(url), null, "Shree Signs")
        // MediaInfo(5000, 1000) gives the audio a 5000 ms length and a 1000 ms preparation delay.
        // The second Play tap lands while the player is still preparing; idleFor(1 s) lets
        // preparation finish, after which Pause must appear.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(5000, 1000))
        // A device's MediaPlayer refuses calls made in the wrong state
        ShadowMediaPlayer.setCreateListener { _, player -> player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE) }
        openProduction()
        click("Update Status")
        click(first.stageName)
        app.compose.onAllNodesWithContentDescription("History")[0].performClick()
        app.waitFor("Voice brief")
        app.compose.onNodeWithContentDescription("Play").performClick()
        app.compose.onNodeWithContentDescription("Play").performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        app.waitUntil("the voice note does not play") { app.compose.onAllNodesWithContentDescription("Pause").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun updateIsRefusedOnceThePlanIsNoLongerApprovedAndTheVendorSeesWhy() {
        openUpdateForm("Design & Approval", "Customer sign-off on artwork")
        // The status changes after the form has opened, so only the server's check can stop the
        // post. The updates list must still hold just the seeded one.
        Production.plan(90, "board_0")!!.status = "needs_changes"
        click("Start")
        click("Post Update")
        app.waitFor("Progress can be posted only on an approved plan.")
        assertEquals(1, Production.updates.size)
    }
}
