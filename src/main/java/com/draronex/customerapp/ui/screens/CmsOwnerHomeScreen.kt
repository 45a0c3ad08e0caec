package com.draronex.customerapp.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.draronex.customerapp.network.dto.CmsNotificationsResponse
import com.draronex.customerapp.network.dto.CmsOwnerBookingsResponse
import com.draronex.customerapp.network.dto.CmsOwnerWall
import com.draronex.customerapp.ui.theme.errorRed
import com.draronex.customerapp.ui.theme.orangePrimary
import com.draronex.customerapp.ui.theme.successGreen
import com.draronex.customerapp.ui.theme.WarningAmber
import com.draronex.customerapp.ui.viewmodels.CmsOwnerViewModel

/** Wall owner's home: displays, their programs, bookings with revenue, and notifications. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CmsOwnerHomeScreen(
    ownerVm: CmsOwnerViewModel,
    onAddWall: () -> Unit,
    onEditWall: (String) -> Unit,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val walls by ownerVm.walls.collectAsState()
    val bookings by ownerVm.bookings.collectAsState()
    val notifications by ownerVm.notifications.collectAsState()
    val loading by ownerVm.loading.collectAsState()
    val error by ownerVm.error.collectAsState()
    var tab by rememberSaveable { mutableStateOf(0) }

    LaunchedEffect(Unit) { ownerVm.loadAll() }
    LaunchedEffect(error) { error?.let { Toast.makeText(context, it, Toast.LENGTH_LONG).show(); ownerVm.clearError() } }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("My displays", fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "Back") } },
                actions = { IconButton(onClick = { ownerVm.loadAll() }) { Icon(Icons.Filled.Refresh, contentDescription = "Refresh") } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface),
            )
        },
        floatingActionButton = {
            if (tab == 0) {
                ExtendedFloatingActionButton(
                    onClick = onAddWall,
                    icon = { Icon(Icons.Filled.Add, contentDescription = null) },
                    text = { Text("Add display") },
                    containerColor = orangePrimary,
                    contentColor = Color.White,
                )
            }
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            val unread = notifications?.unread ?: 0
            TabRow(selectedTabIndex = tab, containerColor = MaterialTheme.colorScheme.surface, contentColor = orangePrimary) {
                listOf("Displays", "Content", "Bookings", if (unread > 0) "Alerts ($unread)" else "Alerts").forEachIndexed { i, t ->
                    Tab(selected = tab == i, onClick = { tab = i }, text = { Text(t, maxLines = 1) })
                }
            }
            when (tab) {
                0 -> WallsTab(walls, loading, onEditWall) { ownerVm.deleteWall(it.id) }
                1 -> CmsOwnerContentTab(ownerVm, walls)
                2 -> OwnerBookingsTab(bookings)
                else -> OwnerNotificationsTab(notifications) { ownerVm.markNotificationsRead() }
            }
        }
    }
}

@Composable
private fun OwnerCard(content: @Composable () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) { Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) { content() } }
}

@Composable
private fun EmptyText(text: String) {
    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) { Text(text, color = TextSecondary) }
}

@Composable
private fun WallsTab(walls: List<CmsOwnerWall>, loading: Boolean, onEdit: (String) -> Unit, onDelete: (CmsOwnerWall) -> Unit) {
    if (loading && walls.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = orangePrimary) }
        return
    }
    LazyColumn(contentPadding = PaddingValues(16.dp, 16.dp, 16.dp, 88.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        if (walls.isEmpty()) item { EmptyText("No displays yet. Add your screen or standee.") }
        items(walls, key = { it.id }) { w ->
            OwnerCard {
                val photos = w.images.ifEmpty { listOfNotNull(w.image) }
                if (photos.isNotEmpty()) WallPhotoStrip(photos, 120.dp)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(w.name, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    val c = if (w.status == "active") successGreen else WarningAmber
                    Surface(shape = RoundedCornerShape(10.dp), color = c.copy(alpha = 0.15f)) {
                        Text(w.status, Modifier.padding(horizontal = 8.dp, vertical = 2.dp), color = c, style = MaterialTheme.typography.labelSmall)
                    }
                }
                Text(
                    (listOf(if (w.displayKind == "standee") "Standee" else "Digital screen") + listOfNotNull(w.locality, w.city))
                        .filter { it.isNotBlank() }.joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall, color = TextSecondary,
                )
                Text(
                    "Code ${w.code.ifBlank { "—" }} · " + if (w.mode.isPublic) "Public · ₹${w.pricePerSecond}/s" else "Private",
                    style = MaterialTheme.typography.bodySmall,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = { onEdit(w.id) }) {
                        Icon(Icons.Filled.Edit, contentDescription = null, modifier = Modifier.size(16.dp))
                        Spacer(Modifier.width(6.dp)); Text("Edit")
                    }
                    OutlinedButton(onClick = { onDelete(w) }, colors = ButtonDefaults.outlinedButtonColors(contentColor = errorRed)) {
                        Icon(Icons.Filled.Delete, contentDescription = null, modifier = Modifier.size(16.dp))
                        Spacer(Modifier.width(6.dp)); Text("Remove")
                    }
                }
            }
        }
    }
}

@Composable
private fun OwnerBookingsTab(resp: CmsOwnerBookingsResponse?) {
    val stats = resp?.stats
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf(
                    "Bookings" to "${stats?.total ?: 0}",
                    "Revenue" to "₹${"%,.2f".format(stats?.revenue ?: 0.0)}",
                    "Pending" to "${stats?.pending ?: 0}",
                ).forEach { (label, value) ->
                    Surface(Modifier.weight(1f), shape = RoundedCornerShape(12.dp), color = orangePrimary.copy(alpha = 0.08f)) {
                        Column(Modifier.padding(10.dp)) {
                            Text(value, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = orangePrimary)
                            Text(label, style = MaterialTheme.typography.labelSmall, color = TextSecondary)
                        }
                    }
                }
            }
        }
        val list = resp?.bookings.orEmpty()
        if (list.isEmpty()) item { EmptyText("No bookings yet.") }
        items(list) { b ->
            OwnerCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(b.locationName ?: "Display", Modifier.weight(1f), fontWeight = FontWeight.Bold)
                    Text("₹${"%,.2f".format(b.amount)}", fontWeight = FontWeight.Bold, color = orangePrimary)
                }
                Text(
                    listOfNotNull(b.slotDate?.let { formatDate(it) }, b.slotTime, b.bookingType, b.plays?.let { "$it plays" }).joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(
                    listOfNotNull(b.customerName, b.status).joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall, color = TextSecondary,
                )
            }
        }
    }
}

@Composable
private fun OwnerNotificationsTab(resp: CmsNotificationsResponse?, onMarkRead: () -> Unit) {
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        if ((resp?.unread ?: 0) > 0) item {
            Button(onClick = onMarkRead, colors = ButtonDefaults.buttonColors(containerColor = orangePrimary)) { Text("Mark all as read") }
        }
        val list = resp?.notifications.orEmpty()
        if (list.isEmpty()) item { EmptyText("No notifications.") }
        items(list) { n ->
            OwnerCard {
                Text(
                    n.title ?: "Notification",
                    fontWeight = if (n.read) FontWeight.Normal else FontWeight.Bold,
                    color = if (n.read) MaterialTheme.colorScheme.onSurface else orangePrimary,
                )
                Text(n.message, style = MaterialTheme.typography.bodySmall)
                n.createdAt?.let { Text(formatDateTime(it), style = MaterialTheme.typography.labelSmall, color = TextSecondary) }
            }
        }
    }
}
