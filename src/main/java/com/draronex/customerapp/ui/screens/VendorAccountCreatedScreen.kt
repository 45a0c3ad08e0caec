package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.draronex.customerapp.ui.theme.LightBackground
import com.draronex.customerapp.ui.theme.LightOnBackground
import com.draronex.customerapp.ui.theme.OrangePrimary
import com.draronex.customerapp.ui.theme.SuccessGreen

@Composable
fun VendorAccountCreatedScreen(onContinue: () -> Unit) {
    Scaffold(containerColor = LightBackground) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = SuccessGreen, modifier = Modifier.size(72.dp))
            Text(
                "Account created",
                style = MaterialTheme.typography.headlineSmall.copy(color = LightOnBackground, fontWeight = FontWeight.Bold)
            )
            Text(
                "Your vendor account is ready. Continue to start working with DraroNex.",
                style = MaterialTheme.typography.bodyMedium.copy(color = LightOnBackground.copy(alpha = 0.7f)),
                textAlign = TextAlign.Center
            )
            Button(
                onClick = onContinue,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = OrangePrimary)
            ) {
                Text("Continue", style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold))
            }
        }
    }
}
