/*
 * Drives the coupon unlock flow from two CouponViewModel flows: state for finding the quote and
 * paymentState for paying. On entry, tryAutoStartForLoggedInUser is called, and whenever state
 * reaches NeedsAccount while a session exists, the offer check is repeated with that phone. When
 * paymentState becomes Ready, the screen opens Razorpay Checkout with the order id, the amount in
 * paise and the currency. Payment Success takes priority over every lookup state and shows a done
 * view, which clears both states before calling onApplied.
 */
package com.draronex.customerapp.ui.screens

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draronex.customerapp.ui.theme.ErrorRed
import com.draronex.customerapp.ui.theme.LightBackground
import com.draronex.customerapp.ui.theme.LightSurface
import com.draronex.customerapp.ui.theme.NavyDark
import com.draronex.customerapp.ui.theme.OrangePrimary
import com.draronex.customerapp.ui.theme.SuccessGreen
import com.draronex.customerapp.ui.viewmodels.CouponPaymentState
import com.draronex.customerapp.ui.viewmodels.CouponState
import com.draronex.customerapp.ui.viewmodels.CouponViewModel
import com.draronex.customerapp.utils.SessionManager
import com.razorpay.Checkout
import kotlinx.coroutines.delay
import org.json.JSONObject

/**
 * Unlocks the discount coupon of a price quote: look the quote up by phone, log in if needed, then pay to redeem
 * within the 24-hour window. [vm] must be the instance MainActivity hands the Razorpay result to.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CouponScreen(onBack: () -> Unit, onApplied: () -> Unit, onOpenLogin: (String) -> Unit, vm: CouponViewModel) {
    val state by vm.state.collectAsState()
    val paymentState by vm.paymentState.collectAsState()
    val previewId by vm.quotePreviewId.collectAsState()
    // Starts from the logged-in phone, or a blank if there is none, and is saved across
    // recreation.
    var phone by rememberSaveable { mutableStateOf(vm.loggedInPhoneOrBlank()) }
    // Precondition: the composition's context must be an Activity, which Checkout.open needs; the
    // cast throws otherwise.
    val activity = LocalContext.current as Activity

    // Keyed on Unit, so it runs once when the screen enters the composition.
    LaunchedEffect(Unit) { vm.tryAutoStartForLoggedInUser() }
    // Handles the return from login: once a session exists, a NeedsAccount state is checked again
    // with its phone without any user action.
    LaunchedEffect(state) {
        val s = state
        if (s is CouponState.NeedsAccount && SessionManager.isLoggedIn) vm.checkOffer(s.phone)
    }
    // Runs whenever paymentState changes and opens Checkout only when the new value is Ready.
    LaunchedEffect(paymentState) {
        val p = paymentState
        if (p is CouponPaymentState.Ready) {
            // The key id and order come from the Ready state. The amount is in paise, the smallest
            // rupee unit, so 49900 means ₹499.
            Checkout().apply { setKeyID(p.keyId) }.open(activity, JSONObject().apply {
                put("order_id", p.razorpayOrderId)
                put("amount", p.amountPaise)
                put("currency", p.currency)
            })
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Unlock Your Coupon", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Back", tint = NavyDark) }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = LightSurface)
            )
        },
        containerColor = LightBackground
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Checked before state, so a finished payment wins over whatever lookup state remains.
            if (paymentState is CouponPaymentState.Success) {
                Icon(Icons.Default.CheckCircle, null, tint = SuccessGreen, modifier = Modifier.size(64.dp))
                Text("Coupon redeemed!", fontSize = 20.sp, fontWeight = FontWeight.Bold, color = NavyDark)
                Text("Your discount is applied to your quote.", textAlign = TextAlign.Center)
                // Clears both the lookup state and the payment state before leaving the screen.
                CouponButton("Done") { vm.reset(); vm.resetPaymentState(); onApplied() }
                return@Column
            }
            when (val s = state) {
                CouponState.Idle -> {
                    Icon(Icons.Default.LocalOffer, null, tint = OrangePrimary, modifier = Modifier.size(56.dp))
                    Text("Enter the phone number you asked for a quote with.", textAlign = TextAlign.Center, color = NavyDark)
                    // Input longer than 10 characters is dropped, and non-digits are stripped from
                    // the rest, so typing 98a7 stores 987. Each accepted change is reported
                    // through onPhoneInputChanged.
                    OutlinedTextField(
                        phone,
                        { v -> if (v.length <= 10) { phone = v.filter { it.isDigit() }; vm.onPhoneInputChanged(phone) } },
                        label = { Text("Phone") }, prefix = { Text("+91 ") }, singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), modifier = Modifier.fillMaxWidth()
                    )
                    // Shown only while the view model's preview id is non-blank.
                    if (previewId.isNotBlank()) Text("Quote found: #$previewId", color = SuccessGreen, fontWeight = FontWeight.SemiBold)
                    // Enabled only when phone holds exactly 10 digits.
                    CouponButton("Check Offer", phone.length == 10) { vm.checkOffer(phone) }
                }
                CouponState.LookingUp -> CircularProgressIndicator(color = OrangePrimary)
                is CouponState.NoQuote -> {
                    Text("No quote found for ${s.phone}.", textAlign = TextAlign.Center, color = NavyDark)
                    // Each dead end returns to the phone step through goBackToPhone.
                    OutlinedButton(onClick = vm::goBackToPhone) { Text("Try another number") }
                }
                is CouponState.NeedsAccount -> {
                    Text("Log in with ${s.phone} to unlock your coupon.", textAlign = TextAlign.Center, color = NavyDark)
                    // The phone is handed to login so the user signs in with the same number; the
                    // NeedsAccount effect above continues the flow on return.
                    CouponButton("Log In") { onOpenLogin(s.phone) }
                    OutlinedButton(onClick = vm::goBackToPhone) { Text("Change number") }
                }
                is CouponState.CouponReady -> CouponReadyCard(s, paymentState, vm::initiatePayment)
                is CouponState.Expired -> {
                    Text("The offer for quote #${s.quoteId} has expired.", textAlign = TextAlign.Center, color = NavyDark)
                    OutlinedButton(onClick = vm::goBackToPhone) { Text("Back") }
                }
                is CouponState.Error -> {
                    Text(s.message, textAlign = TextAlign.Center, color = ErrorRed)
                    OutlinedButton(onClick = vm::goBackToPhone) { Text("Try again") }
                }
            }
        }
    }
}

/**
 * Shows the quote and a countdown that starts from remainingSeconds. Pay stays enabled while time
 * remains and no order is being created or is open in Checkout.
 */
@Composable
private fun CouponReadyCard(s: CouponState.CouponReady, paymentState: CouponPaymentState, onPay: () -> Unit) {
    // remember(s) restarts the count from remainingSeconds whenever a different CouponReady
    // arrives; the count then runs locally.
    var left by remember(s) { mutableLongStateOf(s.remainingSeconds) }
    LaunchedEffect(s) {
        // Ticks once a second down to zero. The effect is cancelled and restarted when s changes.
        while (left > 0) {
            delay(1000)
            left--
        }
    }
    // The card reads every field from quoteData, and a blank customer name is simply not shown.
    val q = s.quoteData
    Card(colors = CardDefaults.cardColors(containerColor = LightSurface), shape = RoundedCornerShape(16.dp)) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("Quote #${q.quoteId}", fontWeight = FontWeight.Bold, color = NavyDark)
            if (q.customerName.isNotBlank()) Text(q.customerName)
            Text("Quote amount: ₹${q.amount}")
            Text("Your discount: ₹${q.discountAmount}", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = OrangePrimary)
        }
    }
    Text("Offer ends in", color = NavyDark)
    // Splits the seconds into hours, minutes and seconds; for example, 3725 shows as 01:02:05.
    Text(
        "%02d:%02d:%02d".format(left / 3600, left % 3600 / 60, left % 60),
        fontSize = 32.sp, fontWeight = FontWeight.Bold, color = if (left > 0) OrangePrimary else ErrorRed
    )
    // A payment error is shown above the button while the card stays usable for another attempt.
    if (paymentState is CouponPaymentState.Error) Text(paymentState.message, color = ErrorRed, textAlign = TextAlign.Center)
    // busy covers both the order request and an open Checkout, so a second order cannot be started
    // while one is pending.
    val busy = paymentState is CouponPaymentState.CreatingOrder || paymentState is CouponPaymentState.Ready
    // At zero the button is disabled and the timer above turns red.
    CouponButton("Pay to Redeem", left > 0 && !busy, busy, onPay)
}

@Composable
private fun CouponButton(text: String, enabled: Boolean = true, busy: Boolean = false, onClick: () -> Unit) {
    Button(
        onClick = onClick, enabled = enabled, modifier = Modifier.fillMaxWidth().height(52.dp),
        shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = OrangePrimary)
    ) {
        if (busy) CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
        else Text(text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}
