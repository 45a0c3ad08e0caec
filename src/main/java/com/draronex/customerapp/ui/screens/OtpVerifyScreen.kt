/*
 * Collects a six-digit one-time code for a phone number and submits it through the shared
 * AuthViewModel, then calls onVerified when that view model reports success with an empty message.
 * The view model's state drives the whole screen: Loading disables the button and shows a spinner,
 * Error prints its message under the field, and Success("") triggers navigation. The submit
 * callback passed to verifyOtp is empty, so completion is detected only by observing state.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.draronex.customerapp.ui.theme.orangePrimary
import com.draronex.customerapp.ui.viewmodels.AuthState
import com.draronex.customerapp.ui.viewmodels.AuthViewModel

/** The customer's one-time code, sent by [LoginScreen]; [authVm] must be the instance that sent it. */
@Composable
fun OtpVerifyScreen(phone: String, onBack: () -> Unit, onVerified: () -> Unit, authVm: AuthViewModel) {
    // Local and not saved in the view model, so the typed code is lost when the screen leaves
    // composition.
    var otp by remember { mutableStateOf("") }
    // Collection pauses while the lifecycle is below STARTED, so state changes are picked up when
    // the screen becomes visible again.
    val state by authVm.state.collectAsStateWithLifecycle()

    // Success("") ends the sign-in, whether it came from the code typed here or from auto-verification
    LaunchedEffect(state) {
        // Success with any non-empty message does not navigate; only the empty message counts. The
        // state is reset before onVerified so the shared view model no longer holds the success
        // value after navigation.
        if ((state as? AuthState.Success)?.message == "") {
            authVm.resetState()
            onVerified()
        }
    }

    // Derived on each recomposition. It controls both the button's enabled state and whether the
    // button shows a spinner or the label.
    val loading = state is AuthState.Loading
    // Zero content insets together with imePadding below let the column shrink above the keyboard.
    // verticalScroll keeps the field and button reachable when the space is short.
    Scaffold(topBar = { AppPageHeader("Verify OTP", onBack) }, contentWindowInsets = WindowInsets(0, 0, 0, 0)) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).imePadding()
                .verticalScroll(rememberScrollState()).padding(horizontal = 28.dp, vertical = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Icon(Icons.Filled.Sms, null, Modifier.size(48.dp), tint = orangePrimary)
            Text("Enter verification code", style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold))
            // phone is shown after a fixed +91 prefix, so it is expected without a country code.
            Text(
                "We sent a 6-digit code to +91 $phone",
                style = MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)),
                textAlign = TextAlign.Center
            )
            // An edit is accepted only when the whole new value has at most 6 characters, all
            // digits. Otherwise the old value stays. For example, typing into "123456" or pasting
            // "12a" leaves the field unchanged.
            OutlinedTextField(
                value = otp,
                onValueChange = { if (it.length <= 6 && it.all(Char::isDigit)) otp = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("OTP") },
                textStyle = MaterialTheme.typography.titleLarge.copy(letterSpacing = 8.sp, textAlign = TextAlign.Center),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                singleLine = true,
                shape = RoundedCornerShape(14.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = orangePrimary, focusedLabelColor = orangePrimary, cursorColor = orangePrimary
                )
            )
            (state as? AuthState.Error)?.let {
                // Shown for as long as the view model stays in Error, including while the user
                // edits the code.
                Text(it.message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
            // Enabled only at exactly 6 digits and when no request is in flight, which blocks
            // double submission. The result comes back through state, not through this empty
            // callback.
            Button(
                onClick = { authVm.verifyOtp(phone, otp) {} },
                enabled = otp.length == 6 && !loading,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = orangePrimary)
            ) {
                // The spinner replaces the label inside the button, so the button keeps its 52dp
                // height while loading.
                if (loading) CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.5.dp)
                else Text("Verify", fontWeight = FontWeight.Bold)
            }
        }
    }
}
