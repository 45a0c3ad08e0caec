/*
 * Exercises the shop side of the customer app under Robolectric: the catalogue with its retry,
 * product detail, cart checkout with and without wallet cash, and the wallet screen. It also
 * covers the gallery's map links and the design studio's WebView download bridge. Tests seed the
 * backend's Shop collections and the customer's wallet, walk the UI by visible text, and compare
 * Shop.orders and wallet transactions with worked amounts. Payments succeed only after
 * Checkout.approveNextPayment with the server's secret; when the wallet covers the whole total, no
 * payment is opened. The helpers run in order: cartWith starts from Home and checkOut from the
 * cart it leaves.
 */
package com.draronex.customerapp

import android.app.Application
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import com.draronex.backend.Backend
import com.draronex.backend.Customer
import com.draronex.backend.Shop
import com.draronex.backend.ShopOrder
import com.draronex.customerapp.utils.Constants
import com.draronex.customerapp.utils.SessionManager
import com.google.gson.JsonArray
import com.razorpay.Checkout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class ShopTest {
    @get:Rule val app = AppRule()

    /**
     * hasText alone could also match a heading or chip with the same label; isSelectable narrows
     * it to the tab.
     */
    private fun tab(label: String) = app.compose.onNode(hasText(label) and isSelectable()).performClick()

    /** A customer with [wallet] cash, on both sides, as after a login. */
    private fun customerWith(wallet: Double): Customer =
        app.signInCustomer().also { it.walletBalance = wallet; SessionManager.walletBalance = wallet }

    /** From Home: the LED Glow Sign Board (₹650 a piece) [quantity] times into the cart. */
    private fun cartWith(quantity: Int) {
        // Quantity starts at 1, so repeat(quantity - 1) presses Increase one time fewer than the
        // count. With 1 or less, repeat does nothing and a single piece is added.
        app.waitFor("LED Glow Sign Board")
        app.compose.onNodeWithText("LED Glow Sign Board").performClick()
        app.waitFor("Quantity")
        repeat(quantity - 1) { app.compose.onNodeWithContentDescription("Increase").performScrollTo().performClick() }
        app.compose.onNodeWithText("Add to Cart").performClick()
        app.waitFor("My Cart")
    }

    private fun checkOut(useWallet: Boolean = false) {
        // Toggles the wallet switch. A test that has already toggled it must call checkOut()
        // without useWallet, or this click would switch it back off.
        if (useWallet) app.compose.onNode(isToggleable()).performClick()
        app.compose.onNodeWithText("Proceed to Pay").performClick()
        // Fills the delivery form before Pay. Depending on the amount due, Pay then opens a
        // payment, pays from the wallet alone, or shows an error.
        app.compose.onNodeWithText("Name").performTextInput("Asha Verma")
        app.compose.onNodeWithText("Phone").performTextInput("9876500001")
        app.compose.onNodeWithText("Address").performTextInput("12 MG Road, Pune")
        app.compose.onNodeWithText("Pay").performClick()
    }

    /**
     * Turns the customer's wallet ledger into (amount, refId) pairs, where refId is the order id
     * as a string; a customer with no ledger gives an empty list.
     */
    private fun debits(c: Customer) = Shop.walletTransactions[c.id].orEmpty().map { it["amount"] to it["refId"] }

    @Test
    fun catalogueRetriesThenFiltersByCategory() {
        // A bare string where a product object is expected makes the catalogue load fail and show
        // the retry text; after Shop.reset() the retry loads the products the assertions look for.
        Shop.products = JsonArray().apply { add("not a product") }
        app.launch()
        app.waitFor("Get Quote")
        tab("Products")
        app.waitFor("Network error. Tap to retry.")
        Shop.reset()
        app.compose.onNodeWithText("Network error. Tap to retry.").performClick()
        app.waitFor("Custom Neon Sign")
        app.compose.onNodeWithText("LED Glow Sign Board").assertExists()
        // The Neon Signs chip filters the list to that category, so the LED Glow Sign Board drops
        // out.
        app.compose.onNode(hasText("Neon Signs") and isSelectable()).performClick()
        app.compose.onNodeWithText("LED Glow Sign Board").assertDoesNotExist()
        app.compose.onNodeWithText("Custom Neon Sign").assertExists()
    }

    @Test
    fun productDetailAsksForAQuoteAndAddsToCart() {
        app.launch()
        app.waitFor("LED Pylon Sign")
        app.compose.onNodeWithText("LED Pylon Sign").performClick()
        app.waitFor("Double sided, 8 ft")
        app.compose.onNodeWithText("Request Quote").performClick()
        app.waitFor("Request a Call Back")
        // The call-back sheet opens with the product already filled in.
        app.compose.onNode(hasText("Product") and hasText("LED Pylon Sign")).assertExists()
        // Back closes the sheet and leaves product detail showing. One Increase raises the
        // quantity to 2, so the cart reads 85,000 × 2 = 170,000.
        Espresso.pressBack()
        app.compose.onNodeWithContentDescription("Increase").performScrollTo().performClick()
        app.compose.onNodeWithText("Add to Cart").performClick()
        app.waitFor("My Cart")
        app.waitFor("₹85,000 × 2 = ₹170,000")
    }

    @Test
    fun paidCheckoutUsesWalletCashAndShowsInMyOrders() {
        val c = customerWith(500.0)
        app.launch()
        cartWith(2)
        // ₹650 × 2 = ₹1,300, less the ₹500 wallet, leaves ₹800 to pay by card; checkOut() below is
        // called without useWallet so the switch stays on.
        app.compose.onNode(isToggleable()).performClick()
        app.compose.onNodeWithText("₹800").assertExists()
        Checkout.approveNextPayment(Shop.RAZORPAY_KEY_SECRET)
        checkOut()
        app.waitFor("My Orders")
        app.waitFor("Order #1")
        app.compose.onNodeWithText("LED Glow Sign Board × 2").assertExists()
        val order = Shop.orders.single()
        // Order #1 stores the full 1,300 total with 500 taken from the wallet. The wallet drops to
        // 0, and one 500 debit references order "1".
        assertEquals(1300.0 to 500.0, order.total to order.walletApplied)
        assertTrue(order.paymentId!!.startsWith("pay_"))
        assertEquals(0.0, c.walletBalance, 0.0)
        assertEquals(listOf(500.0 to "1"), debits(c))
    }

    @Test
    fun walletLargerThanTotalPaysOnlyTheTotalAndMyOrdersOpensAPhoto() {
        val c = customerWith(2000.0)
        val photo = Backend.baseUrl + "uploads/frame-1.jpg"
        // Seeding order 7 makes the next order #8; its board and its stage update drive the My
        // Orders checks further down.
        Shop.orders += ShopOrder(7, c.id, c.name, "9876500001", null, emptyList(), 45000.0, 0.0, "pay_old",
            stage = "Fabrication", completion = 60,
            boards = mutableListOf(mapOf("board_id" to "b1", "board_type" to "LED Pylon", "size" to "8x4 ft", "amount" to 45000.0, "board_index" to 0)),
            updates = mutableListOf(mapOf("update_id" to 1, "image_urls" to listOf(photo), "board_id" to "b1", "stage_name" to "Welding", "created_at" to "2026-11-02T10:00:00Z")))
        app.launch()
        cartWith(2)
        checkOut(useWallet = true) // ₹0 due: no Razorpay
        app.waitFor("Order #8")
        // A 2,000 wallet against a 1,300 total applies only 1,300 and stores no payment id. That
        // leaves 700 in both the customer record and the session copy.
        assertEquals(listOf(1300.0 to null), Shop.orders.filter { it.id == 8 }.map { it.walletApplied to it.paymentId })
        assertEquals(700.0, c.walletBalance, 0.0)
        assertEquals(700.0, SessionManager.walletBalance, 0.0)
        assertEquals(listOf(1300.0 to "8"), debits(c))

        // The board line counts from board_index 0 as "Board 1", with the amount grouped. The
        // photo's content description comes from stage_name, and opening it shows image 1 of 1.
        app.compose.onNodeWithText("Fabrication").assertExists()
        app.compose.onNodeWithText("Board 1: LED Pylon · 8x4 ft · ₹45,000").assertExists()
        app.compose.onNodeWithContentDescription("Welding").performClick()
        app.waitFor("Welding · 1 / 1")
    }

    @Test
    fun cancelledPaymentShowsTheMessageAndPlacesNoOrder() {
        val c = customerWith(500.0)
        app.launch()
        // One piece at ₹650 less the ₹500 wallet leaves ₹150 due with nothing armed, so the
        // payment is cancelled. The cart stays, no order is placed and the wallet keeps its 500.
        cartWith(1)
        checkOut(useWallet = true)
        app.waitFor("Payment was cancelled.")
        app.compose.onNodeWithText("My Cart").assertExists()
        assertTrue(Shop.orders.isEmpty())
        assertEquals(500.0, c.walletBalance, 0.0)
    }

    @Test
    fun serverRefusesAnOrderThatAStaleWalletBalanceLeavesUnpaid() {
        val c = customerWith(500.0)
        // The session holds 5,000, enough to cover the 1,300 total, while the server holds 500.
        // The order is refused, so no order is stored and the wallet is untouched.
        SessionManager.walletBalance = 5000.0 // the app's copy is out of date
        app.launch()
        cartWith(2)
        checkOut(useWallet = true)
        app.waitFor("Could not place the order. Please try again.")
        app.compose.onNodeWithText("₹650 × 2 = ₹1,300").assertExists() // the cart is kept
        assertTrue(Shop.orders.isEmpty())
        assertEquals(500.0, c.walletBalance, 0.0)
    }

    @Test
    fun walletShowsBalanceAndTransactions() {
        // Only the server-side balance is set, so the header shows ₹0 at first. The wallet screen
        // then shows 700 and writes it to SessionManager, as the last assertion checks.
        val c = app.signInCustomer().apply { walletBalance = 700.0 }
        Shop.walletTransactions[c.id] = mutableListOf(
            mapOf("type" to "credit", "amount" to 1000.0, "reason" to "referral", "refId" to "", "createdAt" to "2026-10-01T09:00:00Z"),
            mapOf("type" to "debit", "amount" to 300.0, "reason" to "order_payment", "refId" to "3", "createdAt" to "2026-10-05T09:00:00Z"))
        app.launch()
        app.waitFor("₹0")
        app.compose.onNodeWithText("₹0").performClick()
        app.waitFor("₹700")
        // The credit's reason "referral" shows as "Referral reward", and the debit's order_payment
        // with refId 3 as "Order payment · 3"; credits carry a plus sign and debits a minus sign.
        app.compose.onNodeWithText("Referral reward").assertExists()
        app.compose.onNodeWithText("+₹1,000").assertExists()
        app.compose.onNodeWithText("Order payment · 3").assertExists()
        app.compose.onNodeWithText("-₹300").assertExists()
        assertEquals(700.0, SessionManager.walletBalance, 0.0)
    }

    @Test
    fun galleryFiltersInstallationsByCategoryAndOpensTheMapLink() {
        val map = "https://maps.google.com/?q=Tech+Park+Bengaluru"
        // Only the installation at index 1 gets a map link; the Corporate filter below shows that
        // item and hides the storefront.
        Shop.installations[1].asJsonObject.addProperty("mapUrl", map)
        app.launch()
        app.waitFor("Get Quote")
        tab("Gallery")
        app.waitFor("Fashion Hub Storefront")
        app.compose.onNode(hasText("Corporate") and isSelectable()).performClick()
        app.waitFor("Tech Park Lobby Logo")
        app.compose.onNodeWithText("Fashion Hub Storefront").assertDoesNotExist()
        val system = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        system.checkActivities(true) // no installed app opens the link
        app.compose.onNodeWithText("Tech Park Lobby Logo").performClick()
        // With activity checks on and nothing resolving the intent, the click starts nothing. With
        // them off, the started intent carries the map URL as its data.
        assertNull(system.nextStartedActivity)
        system.checkActivities(false)
        app.compose.onNodeWithText("Tech Park Lobby Logo").performClick()
        assertEquals(map, system.nextStartedActivity.dataString)
    }

    @Test
    fun designStudioBridgeSavesTheDesignToDownloads() {
        val scenario = app.launch()
        app.waitFor("Get Quote")
        tab("Studio")
        app.compose.waitForIdle()
        var web: WebView? = null
        // The Studio tab hosts a WebView inside the Compose hierarchy, so it is found by walking
        // the decor view.
        scenario.onActivity { web = findWebView(it.window.decorView) }
        val shadow = shadowOf(web!!)
        assertEquals(Constants.BASE_URL + "design-studio", shadow.lastLoadedUrl)

        // Arbitrary bytes, sent as a base64 data URL and expected back unchanged in the saved
        // file.
        val png = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3)
        val saved = ByteArrayOutputStream()
        // Registers the stream for the Downloads row the save is expected to write at id 1, so the
        // written bytes can be read back.
        shadowOf(web!!.context.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Downloads.EXTERNAL_CONTENT_URI}/1"), saved)
        val bridge = shadow.getJavascriptInterface("DesignStudioDownloadBridge")
        // The bridge is called by reflection, as page script would call it: by method name, with a
        // data URL and a file name.
        bridge.javaClass.getMethod("saveDataUrl", String::class.java, String::class.java)
            .invoke(bridge, "data:image/png;base64," + Base64.getEncoder().encodeToString(png), "draronex-design.png")
        // Idling the main looper lets the save's toast post before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Saved to Downloads: draronex-design.png", ShadowToast.getTextOfLatestToast())
        assertArrayEquals(png, saved.toByteArray())
    }

    /**
     * Depth-first search of the view tree that returns the first WebView it meets, or null when
     * there is none.
     */
    private fun findWebView(v: View): WebView? = v as? WebView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findWebView(g.getChildAt(it)) } }
}
