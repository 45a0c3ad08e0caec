/*
 * Checks two core rules without opening a screen. The session must persist across a simulated
 * restart, and logout must keep only the onboarding flag. The cart's totals must be right both
 * with and without wallet cash.
 */
package com.draronex.customerapp

import androidx.test.core.app.ApplicationProvider
import com.draronex.customerapp.ui.viewmodels.CartItem
import com.draronex.customerapp.ui.viewmodels.CartViewModel
import com.draronex.customerapp.utils.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {
    @get:Rule val app = AppRule()

    @Test
    fun sessionSurvivesRestartAndLogoutClearsAllButOnboarding() {
        SessionManager.setOnboarded()
        // Sets one value of each kind: the token, a plain string, the vendor flag and the CMS
        // token.
        SessionManager.token = "t-1"
        SessionManager.userName = "Asha"
        SessionManager.isVendor = true
        SessionManager.setCmsToken("cms-1")

        // Running init again reloads isVendor from disk, as a new process would.
        SessionManager.init(ApplicationProvider.getApplicationContext()) // what a restart does
        assertTrue(SessionManager.isLoggedIn)
        assertEquals("Asha", SessionManager.userName)
        assertTrue(SessionManager.isVendor)
        assertEquals("cms-1", SessionManager.cmsToken)

        SessionManager.logout()
        assertFalse(SessionManager.isLoggedIn)
        // isVendor reads the snapshot mirror, so this also checks that logout reset the mirror.
        assertFalse(SessionManager.isVendor)
        assertEquals(null, SessionManager.cmsToken)
        assertEquals("", SessionManager.userName)
        assertTrue(SessionManager.isOnboarded())
    }

    @Test
    fun cartTotalsWithAndWithoutWalletCash() {
        val cart = CartViewModel()
        cart.addItem(CartItem("LED-1", "LED board", 1500.0, 2))
        cart.addItem(CartItem("LED-1", "LED board", 1500.0, 1)) // same line: merges
        // Two units plus one unit at 1500 each gives 3 items and a total of 4500.
        assertEquals(3, cart.itemCount)
        assertEquals(4500.0, cart.totalPrice, 0.0)

        // The amount applied follows the session balance at once: 6000 is capped to the 4500
        // total, then 700 applies in full.
        SessionManager.walletBalance = 6000.0
        assertEquals(0.0, cart.walletAmountToApply, 0.0) // not opted in
        cart.setUseWallet(true)
        assertEquals(4500.0, cart.walletAmountToApply, 0.0) // capped at the total
        SessionManager.walletBalance = 700.0
        assertEquals(700.0, cart.walletAmountToApply, 0.0)
    }
}
