/*
 * Draws the home top bar's trailing actions: a wallet chip, shown only while SessionManager
 * reports a logged-in user, and then the cart button inside a badge box. Balance and cart count
 * are read-only fields fixed when the object is built, so showing new values takes a new instance.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.draronex.customerapp.utils.SessionManager

/** Top app bar actions: wallet chip when logged in, then the cart icon with its badge. */
internal class HomeTopBarActions(
    private val onNavigateToWallet: () -> Unit,
    private val walletBalance: Double,
    private val cartCount: Int,
    private val onNavigateToCart: () -> Unit
) {

    /**
     * The chip is emitted before the cart button, so when it is present it sits ahead of the cart
     * in the row.
     */
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // ── Wallet chip — tap to open wallet ──
        if (SessionManager.isLoggedIn) {
            // walletChipContent builds the chip's inner content from the stored balance, and
            // RoundedCornerShape(50), which is 50 percent, gives the chip fully rounded ends.
            Surface(
                onClick = onNavigateToWallet,
                shape = RoundedCornerShape(50),
                color = Color(0xFFFFF3D6),
                modifier = Modifier.padding(end = 4.dp),
                content = walletChipContent(walletBalance)
            )
        }

        // ── Cart icon with badge ──
        BadgedBox(
            badge = {
                // Cart count badge — only when count > 0
                if (cartCount > 0) {
                    // cartBadgeContent supplies what the badge shows for the current count.
                    Badge(content = cartBadgeContent(cartCount))
                }
            }
        ) {
            // The cart button is always shown and opens the cart whether or not a user is logged
            // in.
            IconButton(onClick = onNavigateToCart) {
                Icon(
                    Icons.Outlined.ShoppingCart,
                    contentDescription = "Cart",
                    tint = MaterialTheme.colorScheme.onSurface
                )
            }
        }
    }
}
