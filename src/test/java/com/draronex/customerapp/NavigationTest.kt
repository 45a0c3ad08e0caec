/*
 * Walks the app once as a signed-in customer and once as a signed-in vendor, selecting each bottom
 * bar tab and opening each listed Profile entry or dashboard tile. Each destination is proven open
 * by waiting for one identifying text. tab and openAndBack do the work; entries open in map order
 * and each must return to its tab before the next.
 */
package com.draronex.customerapp

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Every destination the bottom bars, the Profile menu and the vendor dashboard lead to is registered and opens. */
@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    @get:Rule val app = AppRule()

    private fun tab(label: String, shows: String) {
        // Matching isSelectable keeps the click off a heading that shares the tab's label, and
        // assertIsSelected checks that the bar followed.
        app.compose.onNode(isSelectable() and hasText(label)).performClick().assertIsSelected()
        app.waitFor(shows, substring = true)
    }

    /** Opens [entry], sees [shows], and comes back to the tab screen (its bottom bar, with [tab], shows again). */
    private fun openAndBack(entry: String, shows: String, tab: String) {
        app.scrollTo(entry)
        app.compose.onNode(hasText(entry) and hasClickAction()).performClick()
        app.waitFor(shows, substring = true)
        // Waiting for the tab's label after the back press confirms the app landed back on the tab
        // screen.
        Espresso.pressBack()
        app.waitFor(tab)
    }

    @Test
    fun customerBarAndProfileMenu() {
        app.signInCustomer()
        app.launch()
        app.waitFor("Popular products")
        tab("Products", "Acrylic Letters")
        tab("Studio", "Studio")
        tab("Gallery", "Our Gallery")
        tab("Profile", "Asha Verma")
        // A broken back path stops the run at that entry, since every later entry starts from
        // Profile.
        mapOf(
            "Refer & Earn" to "Your referral code", "My Orders" to "No orders yet", "My Quotes" to "Request a Call Back",
            "My Appointments" to "Book Appointment", "Create LED Video" to "LED video wall",
            "Create Standee" to "Video walls & standees", "My Standee Orders" to "My bookings",
            "Product Defect System" to "Set up a new device", "About Us" to "Why DraroNex",
            "Privacy Policy" to "What we collect",
        ).forEach { (entry, shows) -> openAndBack(entry, shows, "Profile") }
        tab("Home", "Popular products")
    }

    @Test
    fun vendorBarAndDashboard() {
        app.signInVendor()
        app.launch()
        app.waitFor("Vendor Dashboard")
        tab("Orders", "Bidding Marketplace")
        tab("My Bids", "Your Bid")
        tab("Production", "Winning Bid")
        tab("Payments", "Your payments")
        tab("Dashboard", "Vendor Dashboard")
        mapOf("Won Orders" to "Winning Bid", "Fines" to "Fine").forEach { (tile, shows) ->
            openAndBack(tile, shows, "Dashboard")
        }
    }
}
