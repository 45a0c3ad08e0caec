package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.draronex.customerapp.network.dto.CmsBooking
import com.draronex.customerapp.network.dto.CmsNotification
import com.draronex.customerapp.ui.theme.lightBackground
import com.draronex.customerapp.ui.theme.lightOnBackground
import com.draronex.customerapp.ui.theme.lightSurface
import com.draronex.customerapp.ui.theme.navyDark
import com.draronex.customerapp.ui.theme.orangeLight
import com.draronex.customerapp.ui.theme.orangePrimary
import com.draronex.customerapp.ui.viewmodels.CmsBookingViewModel

/** The buyer's CMS bookings with their stats, and the buyer's notifications. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CmsMyBookingsScreen(bookingVm: CmsBookingViewModel, onBack: () -> Unit) {
    val data by bookingVm.myBookings.collectAsState()
    val loading by bookingVm.loadingBookings.collectAsState()
    val notes by bookingVm.notifications.collectAsState()
    var tab by rememberSaveable { mutableIntStateOf(0) }

    LaunchedEffect(Unit) {
        bookingVm.loadMyBookings()
        bookingVm.loadNotifications()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("My bookings", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "Back") }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = navyDark,
                    navigationIconContentColor = Color.White,
                    titleContentColor = Color.White,
                ),
            )
        },
        containerColor = lightBackground,
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            val unread = notes?.unread ?: 0
            TabRow(selectedTabIndex = tab, containerColor = lightSurface, contentColor = orangePrimary) {
                Tab(selected = tab == 0, onClick = { tab = 0 }, text = { Text("Bookings") })
                Tab(selected = tab == 1, onClick = { tab = 1 }, text = {
                    BadgedBox(badge = { if (unread > 0) Badge { Text("$unread") } }) { Text("Notifications") }
                })
            }
            LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                if (tab == 0) {
                    val d = data
                    if (d == null) {
                        item {
                            Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                                if (loading) CircularProgressIndicator(color = orangePrimary)
                                else Text("Could not load your bookings.", color = lightOnBackground.copy(alpha = 0.6f))
                            }
                        }
                    } else {
                        item {
                            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                                StatCard("Bookings", "${d.stats.total}", Modifier.weight(1f))
                                StatCard("Spent", "₹${"%,.0f".format(d.stats.spent)}", Modifier.weight(1f))
                                StatCard("Walls", "${d.stats.walls}", Modifier.weight(1f))
                            }
                        }
                        if (d.bookings.isEmpty()) item { Text("No bookings yet.", color = lightOnBackground.copy(alpha = 0.6f)) }
                        items(d.bookings, key = { it.id }) { BookingCard(it) }
                    }
                } else {
                    val list = notes?.notifications.orEmpty()
                    if (unread > 0) item {
                        TextButton(onClick = bookingVm::markNotificationsRead) { Text("Mark all as read", color = orangePrimary) }
                    }
                    if (list.isEmpty()) item { Text("No notifications.", color = lightOnBackground.copy(alpha = 0.6f)) }
                    items(list, key = { it.id }) { NotificationCard(it) }
                }
            }
        }
    }
}

@Composable
private fun StatCard(label: String, value: String, modifier: Modifier) {
    Card(modifier, shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = lightSurface)) {
        Column(Modifier.padding(12.dp)) {
            Text(value, fontWeight = FontWeight.Bold, color = orangePrimary, style = MaterialTheme.typography.titleMedium)
            Text(label, style = MaterialTheme.typography.labelSmall, color = lightOnBackground.copy(alpha = 0.6f))
        }
    }
}

@Composable
private fun BookingCard(b: CmsBooking) {
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = lightSurface)) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(b.locationName ?: "Video wall", fontWeight = FontWeight.Bold, color = lightOnBackground, modifier = Modifier.weight(1f))
                b.status?.let { Text(it.replaceFirstChar(Char::uppercase), color = orangePrimary, style = MaterialTheme.typography.labelMedium) }
            }
            val dim = lightOnBackground.copy(alpha = 0.6f)
            Text(listOfNotNull(b.slotDate?.let(::formatDate), b.slotTime).joinToString(" · "), color = dim)
            Text(
                listOfNotNull(
                    b.bookingType?.replaceFirstChar(Char::uppercase),
                    b.plays?.let { "$it plays" }.takeIf { b.bookingType == "shared" },
                    "₹${"%,.0f".format(b.amount)}",
                ).joinToString(" · "),
                color = dim,
            )
            b.createdAt?.let { Text("Booked ${formatDateTime(it)}", style = MaterialTheme.typography.labelSmall, color = dim) }
        }
    }
}

@Composable
private fun NotificationCard(n: CmsNotification) {
    Card(
        Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = if (n.read) lightSurface else orangeLight),
    ) {
        Column(Modifier.padding(14.dp)) {
            n.title?.let { Text(it, fontWeight = if (n.read) FontWeight.SemiBold else FontWeight.Bold, color = lightOnBackground) }
            Text(n.message, color = lightOnBackground)
            n.createdAt?.let { Text(formatDateTime(it), style = MaterialTheme.typography.labelSmall, color = lightOnBackground.copy(alpha = 0.6f)) }
        }
    }
}
