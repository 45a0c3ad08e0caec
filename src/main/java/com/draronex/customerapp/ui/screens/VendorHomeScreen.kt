package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.ReportProblem
import androidx.compose.material3.Badge
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.draronex.customerapp.ui.navigation.Routes
import com.draronex.customerapp.ui.theme.ErrorRed
import com.draronex.customerapp.ui.theme.LightBackground
import com.draronex.customerapp.ui.theme.LightOnBackground
import com.draronex.customerapp.ui.theme.LightSurface
import com.draronex.customerapp.ui.theme.NavyDark
import com.draronex.customerapp.ui.theme.NavyMedium
import com.draronex.customerapp.ui.theme.OrangePrimary
import com.draronex.customerapp.ui.theme.SuccessGreen
import com.draronex.customerapp.ui.theme.WarningAmber
import com.draronex.customerapp.ui.viewmodels.VendorOrdersViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VendorHomeScreen(vm: VendorOrdersViewModel, onNavigate: (String) -> Unit) {
    val tiles = listOf(
        VendorDashboardTile("Open Orders", "Orders open for bidding", Icons.Filled.Assignment, OrangePrimary) {
            onNavigate(Routes.VENDOR_OPEN_ORDERS)
        },
        VendorDashboardTile("My Bids", "Track your bids", Icons.Filled.Gavel, Color(0xFF3B82F6), vm.outbidCount) {
            onNavigate(Routes.VENDOR_MY_BIDS)
        },
        VendorDashboardTile("Won Orders", "Orders awarded to you", Icons.Filled.EmojiEvents, SuccessGreen) {
            onNavigate(Routes.VENDOR_WON_ORDERS)
        },
        VendorDashboardTile("Production", "Plans and progress updates", Icons.Filled.Inventory, NavyMedium) {
            onNavigate(Routes.VENDOR_PRODUCTION)
        },
        VendorDashboardTile("Payments", "Payments released to you", Icons.Filled.Payments, WarningAmber) {
            onNavigate(Routes.VENDOR_PAYMENTS)
        },
        VendorDashboardTile(
            "Fines", "Fines and your responses", Icons.Filled.ReportProblem, ErrorRed,
            vm.fines.count { it.status == "pending" }
        ) { onNavigate(Routes.VENDOR_FINES) },
    )

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Vendor Dashboard", fontWeight = FontWeight.Bold) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = NavyDark, titleContentColor = Color.White)
            )
        },
        containerColor = LightBackground
    ) { padding ->
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            items(tiles) { DashboardTileCard(it) }
        }
    }
}

@Composable
private fun DashboardTileCard(tile: VendorDashboardTile) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = tile.onClick),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = LightSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Box(
                    Modifier.size(44.dp).background(tile.accentColor.copy(alpha = 0.12f), RoundedCornerShape(12.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(tile.icon, contentDescription = null, tint = tile.accentColor)
                }
                if (tile.badgeCount > 0) Badge { Text(tile.badgeCount.toString()) }
            }
            Text(
                tile.title,
                style = MaterialTheme.typography.titleSmall.copy(color = LightOnBackground, fontWeight = FontWeight.Bold)
            )
            Text(
                tile.subtitle,
                style = MaterialTheme.typography.bodySmall.copy(color = LightOnBackground.copy(alpha = 0.5f))
            )
        }
    }
}
