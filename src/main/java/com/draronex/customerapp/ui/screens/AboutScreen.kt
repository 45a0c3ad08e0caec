package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Brush
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draronex.customerapp.BuildConfig
import com.draronex.customerapp.ui.theme.logoGrey
import com.draronex.customerapp.ui.theme.navyDark
import com.draronex.customerapp.ui.theme.navyMedium
import com.draronex.customerapp.ui.theme.orangeLight
import com.draronex.customerapp.ui.theme.orangePrimary

private val whyDraroNex = listOf(
    ValueProp(Icons.Default.Storefront, "Signage for your business", "Sign boards, displays and standees, chosen from our catalogue or quoted for your needs."),
    ValueProp(Icons.Default.Brush, "Design it yourself", "Lay out your board in the Design Studio and order it from the app."),
    ValueProp(Icons.Default.LiveTv, "Digital screens", "Book LED video walls and digital standees to show your own videos."),
    ValueProp(Icons.Default.LocalShipping, "Made and installed for you", "Follow your order from production to installation, and report a defect from the app."),
)

@Composable
fun AboutScreen(onBack: () -> Unit) = InfoPage("About Us", onBack) {
    Column(
        Modifier.fillMaxWidth().background(Brush.verticalGradient(listOf(navyDark, navyMedium)), RoundedCornerShape(20.dp))
            .padding(vertical = 28.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        DraroNexLogoMark(Modifier.size(72.dp), circleColor = logoGrey)
        Spacer(Modifier.height(14.dp))
        Text("DRARONEX", style = MaterialTheme.typography.titleLarge.copy(color = orangePrimary, fontWeight = FontWeight.Black, letterSpacing = 4.sp))
        Text("India's Premium Signage Solutions", style = MaterialTheme.typography.bodySmall.copy(color = Color.White.copy(alpha = 0.75f)))
    }
    Text(
        "DraroNex makes signage for businesses in India. In this app you can browse our products, design your board, " +
            "ask for a quote, place and pay for your order, book appointments and digital screens, and follow your order " +
            "until it is installed.",
        style = MaterialTheme.typography.bodyMedium
    )
    Text("Why DraroNex", style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
    whyDraroNex.forEach { v ->
        Row(verticalAlignment = Alignment.Top) {
            Box(Modifier.size(40.dp).background(orangeLight, RoundedCornerShape(12.dp)), contentAlignment = Alignment.Center) {
                Icon(v.icon, null, Modifier.size(22.dp), tint = orangePrimary)
            }
            Spacer(Modifier.width(14.dp))
            Column {
                Text(v.title, style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold))
                Text(v.description, style = MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f)))
            }
        }
    }
    Text(
        "Version ${BuildConfig.VERSION_NAME}",
        modifier = Modifier.fillMaxWidth(),
        style = MaterialTheme.typography.labelSmall.copy(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)),
        textAlign = TextAlign.Center
    )
}

private val privacySections = listOf(
    "What we collect" to "The name, mobile number and email address you give us; the orders, quotes, appointments and " +
        "bookings you make; and the designs, photos and videos you upload.",
    "How we use it" to "To verify your mobile number, sign you in, process your orders and payments, make and install your " +
        "signage, show your booked content on our screens, and keep you informed about your orders.",
    "Who we share it with" to "Payments are processed by Razorpay and mobile numbers are verified through Firebase. " +
        "Partner vendors who make and install an order see the details of that order.",
    "Your choices" to "You can see your details on the Profile page and log out at any time. For any question about " +
        "your data, write to us through Contact Us on the Profile page.",
)

@Composable
fun PrivacyPolicyScreen(onBack: () -> Unit) = InfoPage("Privacy Policy", onBack) {
    Text(
        "This policy explains how DraroNex handles your information when you use this app.",
        style = MaterialTheme.typography.bodyMedium
    )
    privacySections.forEach { (title, body) ->
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
            Text(body, style = MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f)))
        }
    }
}

@Composable
private fun InfoPage(title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Scaffold(topBar = { AppPageHeader(title, onBack) }, contentWindowInsets = WindowInsets(0, 0, 0, 0)) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            content = content
        )
    }
}
