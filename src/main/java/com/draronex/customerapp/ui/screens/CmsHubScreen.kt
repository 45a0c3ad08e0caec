package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.draronex.customerapp.ui.theme.errorRed
import com.draronex.customerapp.ui.theme.lightBackground
import com.draronex.customerapp.ui.theme.lightOnBackground
import com.draronex.customerapp.ui.theme.lightSurface
import com.draronex.customerapp.ui.theme.navyDark
import com.draronex.customerapp.ui.theme.orangePrimary
import com.draronex.customerapp.ui.viewmodels.CmsAuthViewModel
import com.draronex.customerapp.ui.viewmodels.CmsBridgeOutcome

/**
 * Entry to the video-wall CMS: book a wall or standee (role "customer") or list one's own display
 * (role "owner"). The app session is bridged to a CMS session; the outcome decides where to go.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CmsHubScreen(
    vm: CmsAuthViewModel,
    onBack: () -> Unit,
    onOwnerHome: () -> Unit,
    onBook: () -> Unit,
    onSignup: (role: String) -> Unit,
    onLogin: () -> Unit,
    onMyBookings: () -> Unit,
) {
    val bridge by vm.bridge.collectAsState()
    var role by rememberSaveable { mutableStateOf("customer") }

    LaunchedEffect(bridge) {
        when (val b = bridge) {
            is CmsBridgeOutcome.Authenticated -> {
                if (b.role == "owner") onOwnerHome() else onBook()
                vm.resetBridge()
            }
            CmsBridgeOutcome.NeedsSignup -> {
                onSignup(role)
                vm.resetBridge()
            }
            else -> Unit
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Video walls & standees", fontWeight = FontWeight.Bold) },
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
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            val busy = bridge is CmsBridgeOutcome.Loading
            HubEntry(Icons.Filled.Tv, "Book a wall or standee", "Pick screens, dates and slots, upload your ad and pay", !busy) {
                role = "customer"; vm.runBridge("customer")
            }
            HubEntry(Icons.Filled.Storefront, "List my display", "Add your screen or standee and earn from bookings", !busy) {
                role = "owner"; vm.runBridge("owner")
            }
            HubEntry(Icons.Filled.ReceiptLong, "My bookings", "Your booked slots and notifications", true, onMyBookings)

            when (val b = bridge) {
                CmsBridgeOutcome.Loading -> CircularProgressIndicator(
                    color = orangePrimary, modifier = Modifier.align(Alignment.CenterHorizontally),
                )
                is CmsBridgeOutcome.Error -> {
                    Text(b.message, color = errorRed, style = MaterialTheme.typography.bodyMedium)
                    Button(
                        onClick = { vm.runBridge(role) },
                        colors = ButtonDefaults.buttonColors(containerColor = orangePrimary),
                    ) { Text("Retry", color = Color.White) }
                }
                CmsBridgeOutcome.NoAppLogin -> {
                    Text("Log in to your DraroNex account to continue.", color = lightOnBackground)
                    Button(
                        onClick = { vm.resetBridge(); onLogin() },
                        colors = ButtonDefaults.buttonColors(containerColor = orangePrimary),
                    ) { Text("Log in", color = Color.White) }
                }
                else -> Unit
            }
        }
    }
}

@Composable
private fun HubEntry(icon: ImageVector, title: String, subtitle: String, enabled: Boolean, onClick: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable(enabled = enabled, onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = lightSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, tint = orangePrimary, modifier = Modifier.size(32.dp))
            Spacer(Modifier.width(14.dp))
            Column {
                Text(title, fontWeight = FontWeight.Bold, color = lightOnBackground)
                Text(subtitle, style = MaterialTheme.typography.bodySmall, color = lightOnBackground.copy(alpha = 0.6f))
            }
        }
    }
}
