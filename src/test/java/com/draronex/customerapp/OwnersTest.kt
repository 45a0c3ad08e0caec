/*
 * Exercises the wall owner's side of the CMS, reached from the customer app. It covers the owner
 * home with displays, bookings and alerts, adding, editing and removing a display, and building
 * programs of photos, videos and layouts that are pushed to a screen. Each test seeds Walls and
 * Owners directly before launch. Files reach the app through app.pick as FileProvider content
 * Uris, the way a gallery picker hands them over. Afterwards the test reads the backend objects to
 * check what was stored.
 */
package com.draronex.customerapp

import android.content.Context
import android.net.Uri
import android.widget.VideoView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.draronex.backend.Backend
import com.draronex.backend.CmsAccount
import com.draronex.backend.CmsNote
import com.draronex.backend.CmsVideo
import com.draronex.backend.Owners
import com.draronex.backend.Program
import com.draronex.backend.ProgramMedia
import com.draronex.backend.WallBooking
import com.draronex.backend.Walls
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import java.time.LocalDate
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class OwnersTest {
    @get:Rule val app = AppRule()
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * An ISO date (yyyy-MM-dd) three days ahead, used as the day of the seeded bookings.
     */
    private val day = LocalDate.now().plusDays(3).toString()

    /**
     * Waits until the node exists, then scrolls it into view before clicking.
     */
    private fun click(text: String) { app.waitFor(text); app.compose.onNodeWithText(text).performScrollTo().performClick() }
    /**
     * performTextReplacement overwrites whatever the field holds, so prefilled values are replaced
     * rather than appended to.
     */
    private fun type(label: String, text: String) = app.compose.onNodeWithText(label).performScrollTo().performTextReplacement(text)
    /** Switches or checkboxes without a label of their own (the wall chips are labelled checkboxes). */
    private fun nodes(role: Role) =
        app.compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, role) and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text))

    /** The app user with [phone] enters the CMS as a wall owner (hub, "List my display") and reaches the owner home. */
    private fun openOwnerHome(phone: String = "+919800000011") {
        app.signInCustomer("Ravi", phone)
        app.launch()
        app.openFromProfile("Create Standee")
        app.waitFor("List my display")
        app.compose.onNodeWithText("List my display").performClick()
        app.waitFor("My displays")
    }

    private fun openContent(program: String) {
        openOwnerHome()
        app.compose.onNodeWithText("Content").performClick()
        app.waitFor(program)
    }

    /** A file of the gallery, handed over as the picker does: a content Uri of the app's FileProvider (a red JPEG for .jpg). */
    private fun media(name: String): Uri {
        // getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured paths, so files must live under cacheDir/captures.
        val f = File(context.cacheDir, "captures/$name").apply { parentFile!!.mkdirs() }
        // Any other name gets 4096 bytes of the repeating pattern 0..255 (it.toByte() wraps 128 to
        // -128), the size the program test checks after upload.
        if (name.endsWith(".jpg")) {
            ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB).apply { createGraphics().run { color = java.awt.Color.RED; fillRect(0, 0, 64, 48) } }, "jpg", f)
        } else f.writeBytes(ByteArray(4096) { it.toByte() })
        return FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", f)
    }

    /** A program of Ravi's Phoenix Mall Atrium holding [names] (photos when they end in .jpg). */
    private fun program(name: String, vararg names: String) = Program(Backend.newId("prg_"), "w_pune_phoenix", name).also { p ->
        names.forEach { n ->
            val v = CmsVideo(Backend.newId("vid_"), "cms_ravi", n, if (n.endsWith(".jpg")) "image/jpeg" else "video/mp4", ByteArray(16), null)
            // Each media item is a 16-byte CmsVideo owned by cms_ravi, with the mime type chosen
            // by extension. It is added to Walls.videos and, in order, to the program's media.
            Walls.videos += v
            p.media += ProgramMedia(v.id)
        }
        Owners.programs += p
    }

    /**
     * Throws NoSuchElementException if the media's video is missing from Walls.videos.
     */
    private fun name(m: ProgramMedia) = Walls.videos.first { it.id == m.videoId }.name

    /** [m] is the layout's picture: a JPEG of Phoenix Mall Atrium's 1920x1080 with the red photo at the top left. */
    private fun assertComposite(m: ProgramMedia) {
        val composite = Walls.videos.first { it.id == m.videoId }
        val jpeg = ImageIO.read(composite.data.inputStream())
        // The pixel at (100, 100) must be strongly red; the loose bounds allow for JPEG
        // compression shifting the colour.
        val c = java.awt.Color(jpeg.getRGB(100, 100))
        assertEquals(listOf("image/jpeg", 1920, 1080, true), listOf(composite.mime, jpeg.width, jpeg.height, c.red > 200 && c.green < 60 && c.blue < 60))
    }

    @Test
    fun ownerHomeShowsTheDisplaysABuyersBookingWithRevenueAndMarksAlertsRead() {
        val buyer = CmsAccount("cms_asha", "Asha Verma", "+919876500001").also { Walls.accounts += it }
        fun booking(wall: String, time: String, amount: Double, paymentId: String?) = WallBooking("bk_$wall$time", buyer.id, wall, day, time,
            "exclusive", null, 3600, "vid_1", amount, if (paymentId != null) "confirmed" else "pending", paymentId).also { Walls.bookings += it }
        // Status follows paymentId: the first and third bookings are confirmed, the second
        // pending. The BKC booking is on another owner's wall, so it and its 5400 must stay out of
        // every list and sum.
        booking("w_pune_fc", "10:00", 1800.0, "pay_1")
        booking("w_pune_phoenix", "18:00", 4800.0, null)
        booking("w_mumbai_bkc", "10:00", 5400.0, "pay_2") // Meera's wall
        // Only n1 is addressed to cms_ravi, hence "Alerts (1)". Marking all read must set n1 and
        // leave Meera's n2 unread.
        Walls.notes += listOf(CmsNote("n1", "cms_ravi", "New booking", "Asha Verma booked 1 slot(s) at FC Road Junction.", "bk_1"),
            CmsNote("n2", "cms_meera", "New booking", "Asha Verma booked 1 slot(s) at BKC Skywalk Screen.", "bk_3"))
        openOwnerHome()
        app.waitFor("Phoenix Mall Atrium")
        app.compose.onNodeWithText("Code PHXPUN01 · Public · ₹1.0/s").assertExists()
        app.compose.onNodeWithText("BKC Skywalk Screen").assertDoesNotExist()

        app.compose.onNodeWithText("Bookings").performClick()
        app.waitFor("FC Road Junction")
        app.compose.onAllNodesWithText("₹1,800.00").assertCountEquals(2) // revenue (paid bookings only) and the booking
        listOf("2", "1", "₹4,800.00", "Asha Verma · confirmed", "Asha Verma · pending").forEach { app.compose.onNodeWithText(it).assertExists() }
        app.compose.onNodeWithText("BKC Skywalk Screen").assertDoesNotExist()

        app.compose.onNodeWithText("Alerts (1)").performClick()
        app.waitFor("Asha Verma booked 1 slot(s) at FC Road Junction.")
        app.compose.onNodeWithText("Mark all as read").performClick()
        app.waitFor("Alerts")
        assertEquals(listOf(true, false), Walls.notes.map { it.read })
    }

    @Test
    fun displayAddedWithFourOfFivePhotosEditedAndRemoved() {
        // Kiran is a verified owner with no walls yet, so the home starts empty.
        Walls.accounts += CmsAccount("cms_kiran", "Kiran", "+919800000021", "owner", "verified")
        openOwnerHome("+919800000021")
        app.waitFor("No displays yet. Add your screen or standee.")
        app.compose.onNodeWithText("Add display", useUnmergedTree = true).performClick()
        app.waitFor("What are you listing?")
        click("Standee")
        type("Name", "Baner Cafe Standee")
        type("City", "Pune")
        type("Locality", "Baner")
        app.compose.onNodeWithContentDescription("Add photos").performScrollTo().performClick()
        // Three photos and then two more are picked, but only four are kept, and the Add photos
        // control disappears once four are held.
        app.pick(media("a.jpg"), media("b.jpg"), media("c.jpg"))
        app.compose.onNodeWithContentDescription("Add photos").performClick()
        app.pick(media("d.jpg"), media("e.jpg"))
        app.compose.onAllNodesWithContentDescription("Remove").assertCountEquals(4) // the fifth is not taken
        app.compose.onNodeWithContentDescription("Add photos").assertDoesNotExist()
        // FCROAD01 is already another wall's code, so the first save is refused with a toast. The
        // same save button is pressed again after the code is changed.
        type("8-character code shown on the screen", "FCROAD01")
        click("Frame")
        click("55\"")
        click("Public")
        type("Price per second (₹)", "0.5")
        // The first unlabelled switch is toggled before the 18:00 price is typed, and the saved
        // wall is expected to hold slotPricing {18:00: 2000.0}.
        nodes(Role.Switch).onFirst().performScrollTo().performClick()
        type("18:00 price (₹)", "2000")
        click("06") // hour 6 no longer public
        val save = app.compose.onNode(hasText("Add display") and hasClickAction())
        save.performScrollTo().performClick()
        app.waitForToast("Another wall uses this code.")
        type("8-character code shown on the screen", "BANER001")
        save.performScrollTo().performClick()
        app.waitFor("Code BANER001 · Public · ₹0.5/s")
        // w is the backend's own wall object, so the edit assertions below read the same instance
        // after Save changes.
        val w = Walls.walls.last()
        // Frame is expected to be stored as standeeType "L". With hour 06 deselected, the public
        // hours are expected to be 7 through 23.
        assertEquals(listOf("cms_kiran", "standee", "Pune", "Baner", "L", 55, "BANER001", true, false, 0.5, mapOf("18:00" to 2000.0), (7..23).toSet(), 4),
            listOf(w.ownerId, w.displayKind, w.city, w.locality, w.standeeType, w.standeeInch, w.code, w.modePublic, w.modePrivate,
                w.pricePerSecond, w.slotPricing, w.publicHours, w.images.size))
        // The "1/4" label opens the photo viewer on the first of the four photos.
        app.compose.onNodeWithText("1/4").performClick()
        app.waitFor("1 / 4") // the photo viewer
        app.compose.onNodeWithContentDescription("Close").performClick()

        app.compose.onNodeWithText("Edit").performClick()
        app.waitFor("Edit display")
        type("Price per second (₹)", "0.75")
        click("Private")
        click("Save changes")
        app.waitFor("Code BANER001 · Private")
        // The edit must keep the photos and the name while moving the wall from public to private
        // at the new price.
        assertEquals(listOf(0.75, false, true, 4, "Baner Cafe Standee"), listOf(w.pricePerSecond, w.modePublic, w.modePrivate, w.images.size, w.name))

        app.compose.onNodeWithText("Remove").performClick()
        app.waitFor("No displays yet. Add your screen or standee.")
        assertEquals(emptyList<Any>(), Walls.walls.filter { it.ownerId == "cms_kiran" })
    }

    @Test
    fun programCreatedWithAPhotoAndAVideoThatPlaysInThePreview() {
        openContent("New program name")
        app.compose.onNodeWithText("New program name").performTextInput("Morning")
        app.compose.onNodeWithText("Create").performClick()
        app.waitFor("No media yet.")
        app.compose.onNodeWithText("+ Photos").performClick()
        app.pick(media("menu.jpg"))
        app.waitFor("🖼️ menu.jpg")
        app.compose.onNodeWithText("+ Videos").performClick()
        app.pick(media("clip.mp4"))
        app.waitFor("🎬 clip.mp4")
        // single requires the form to have created exactly one program, on Ravi's wall. Its photo
        // and video must be stored in pick order, with the video keeping all 4096 bytes written by
        // media.
        val p = Owners.programs.single()
        val stored = p.media.map { m -> Walls.videos.first { it.id == m.videoId } }
        assertEquals(listOf("Morning", "w_pune_phoenix"), listOf(p.name, p.wallId))
        assertEquals(listOf("menu.jpg" to "image/jpeg", "clip.mp4" to "video/mp4"), stored.map { it.name to it.mime })
        assertEquals(4096, stored[1].data.size)

        app.compose.onNodeWithText("🎬 clip.mp4").performClick()
        app.compose.waitForIdle()
        // Tapping the video opens a dialog whose view tree must hold exactly one VideoView. It
        // must point at the backend's stream URL for the stored video, not at the local file.
        val player = views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<VideoView>().single()
        assertEquals(Backend.baseUrl + "cms/api/videos/${stored[1].id}/stream", shadowOf(player).videoURIString)
    }

    @Test
    fun photoDurationSetMediaRemovedAndProgramDeleted() {
        // menu.jpg is media 0 and clip.mp4 media 1, which the indexes below rely on.
        val p = program("Evening", "menu.jpg", "clip.mp4")
        openContent("Evening")
        app.compose.onAllNodes(hasSetTextAction())[1].performTextInput("8") // the photo's seconds on screen
        app.compose.onNodeWithText("Set").performClick()
        app.waitForToast("Duration saved")
        assertEquals(8, p.media[0].duration)
        // The second Remove belongs to clip.mp4. waitUntil covers the list reloading after the
        // delete.
        app.compose.onAllNodesWithContentDescription("Remove")[1].performClick()
        app.compose.waitUntil(10_000) { app.compose.onAllNodesWithText("🎬 clip.mp4").fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf("menu.jpg"), p.media.map(::name))
        app.compose.onNodeWithText("Delete").performClick()
        app.waitFor("No programs yet.")
        assertEquals(emptyList<Program>(), Owners.programs)
    }

    @Test
    fun activeProgramsAreSentToTheScreenWithTheirSchedulesAndChosenMedia() {
        // Evening starts active, and the toggles below flip both programs. The push must therefore
        // carry only Morning, and only its first media, since clip.mp4 is unchecked.
        val morning = program("Morning", "menu.jpg", "clip.mp4")
        val evening = program("Evening", "night.mp4").apply { active = true }
        openContent("Morning")
        nodes(Role.Switch)[0].performClick() // Morning on
        nodes(Role.Switch)[1].performClick() // Evening off
        nodes(Role.Checkbox)[1].performClick() // clip.mp4 not played
        app.compose.onAllNodesWithText("Schedule")[0].performClick()
        type("Start HH:mm", "09:00")
        type("End HH:mm", "18:00")
        // Mon and Sat are expected in the sent schedule as days 1 and 6.
        click("Mon")
        click("Sat")
        app.compose.onNodeWithText("Save").performClick()
        app.scrollTo("Send active programs to screen")
        app.compose.onNodeWithText("Send active programs to screen").performClick()
        app.waitForToast("Sent to the screen")
        val push = Owners.pushes.single()
        assertEquals(listOf("PHXPUN01", listOf(morning.id), mapOf(morning.id to listOf(morning.media[0].videoId))),
            listOf(push.code, push.programIds, push.media))
        val s = push.schedules.getValue(morning.id)
        assertEquals(listOf("09:00", "18:00", listOf(1, 6)), listOf(s.start, s.end, s.daysOfWeek))
        // The toggles must also be stored on the backend's program and media objects, not only
        // sent in the push.
        assertEquals(listOf(true, false, false), listOf(morning.active, evening.active, morning.media[1].active))
        app.scrollTo("Morning")
        app.waitFor("09:00–18:00")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the layout's picture is drawn with android.graphics
    fun layoutOfAPhotoAndTextSavedIntoAProgramThenEdited() {
        // The program starts empty, so the layout becomes its single media item.
        val p = program("Offers")
        openContent("Offers")
        app.compose.onNodeWithText("+ Layout").performClick()
        app.waitFor("Customize Layout")
        app.compose.onNodeWithText("Photo").performClick()
        app.pick(media("shop.jpg"))
        app.compose.onNodeWithText("Text").performClick()
        app.compose.onNode(hasText("Your text") and hasSetTextAction()).performTextReplacement("Sale today")
        app.compose.onNodeWithText("Save").performClick()
        app.waitForToast("Layout added to program.")
        val first = p.media.single()
        // The spec describes a 1920x1080 canvas with an image item, whose srcId names the uploaded
        // shop.jpg, and a text item. The media's own video is the rendered JPEG checked by
        // assertComposite.
        val spec = first.layout!!
        val items = spec.getAsJsonArray("items").map { it.asJsonObject }
        assertEquals(listOf(1920, 1080), listOf(spec["width"].asInt, spec["height"].asInt))
        assertEquals(listOf("image", "text"), items.map { it["type"].asString })
        assertEquals("shop.jpg", Walls.videos.first { it.id == items[0]["srcId"].asString }.name)
        assertEquals("Sale today", items[1]["text"].asString)
        assertComposite(first)

        app.waitFor("🖼️ Layout")
        app.compose.onNodeWithContentDescription("Edit layout").performClick()
        app.waitFor("Edit Layout")
        // Save stays disabled until the editor is ready, so the test waits for an enabled Save
        // before pressing it.
        app.compose.waitUntil(10_000) { app.compose.onAllNodes(hasText("Save") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onNodeWithText("Save").performClick()
        app.waitForToast("Layout updated.")
        val edited = p.media.single()
        // Saving without changes still stores a new rendered picture, so the videoId changes while
        // the spec's text is kept.
        assertNotEquals(first.videoId, edited.videoId)
        assertEquals("Sale today", edited.layout!!.getAsJsonArray("items")[1].asJsonObject["text"].asString)
        assertComposite(edited) // drawn again from the photo the editor downloaded
    }
}
