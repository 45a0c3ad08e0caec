/*
 * Lays out the home list's quick-actions entry. It is a 20.dp spacer, then a full-width row of
 * four QuickAction tiles, each bound to its own navigation callback, then a 24.dp spacer.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Brush
import androidx.compose.material.icons.outlined.Category
import androidx.compose.material.icons.outlined.RequestQuote
import androidx.compose.material.icons.outlined.Tv
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Quick actions row LazyColumn item. */
internal class QuickActionsItem(
    private val onGetQuote: () -> Unit,
    private val onNavigateToDesignStudio: () -> Unit,
    private val onNavigateToStandee: () -> Unit,
    private val onNavigateToProducts: () -> Unit
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // This and the closing spacer are the only vertical gaps between the row and the items
        // next to it.
        Spacer(Modifier.height(20.dp))

        // The row is inset 16.dp on each side with 10.dp between tiles. On a 392.dp-wide screen
        // this leaves 392 − 32 − 30 = 330.dp for the tiles to share.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // weight(1f) on every tile splits the leftover width evenly, so in the 330.dp example
            // each tile gets 82.5.dp.
            QuickAction("Get Quote", Icons.Outlined.RequestQuote, onGetQuote, Modifier.weight(1f))
            QuickAction("Design Studio", Icons.Outlined.Brush, onNavigateToDesignStudio, Modifier.weight(1f))
            QuickAction("My Standee", Icons.Outlined.Tv, onNavigateToStandee, Modifier.weight(1f))
            QuickAction("Products", Icons.Outlined.Category, onNavigateToProducts, Modifier.weight(1f))
        }

        Spacer(Modifier.height(24.dp))
    }
}
