/*
 * Draws the phone sign-in and sign-up screen for customers and partner vendors, on top of a night
 * street scene painted on a Canvas. The inputs and the result of the account check live in
 * remembered local state. The first press of Send OTP asks whether the number has an account:
 * vendors go through ApiClient directly and customers through AuthViewModel. It then either
 * requests an OTP at once or shows the name, GST and referral fields so that a second press can
 * register. Two LaunchedEffects watch the view models' states, turn a Success into a navigation
 * callback, and then reset that view model.
 */
package com.draronex.customerapp.ui.screens

import android.app.Activity
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.draronex.customerapp.ui.theme.NavyDark
import com.draronex.customerapp.ui.theme.OrangePrimary
import com.draronex.customerapp.ui.viewmodels.AuthState
import com.draronex.customerapp.ui.viewmodels.AuthViewModel
import com.draronex.customerapp.ui.viewmodels.VendorAuthState
import com.draronex.customerapp.ui.viewmodels.VendorAuthViewModel
import kotlinx.coroutines.launch

/**
 * onOtpSent receives the bare 10-digit number without the +91 prefix, a flag for the vendor flow,
 * and whether the screen was in sign-up mode. onVerified fires when a view model reports Success
 * with an empty message. Both view models default to viewModel(), so they are scoped to the
 * current ViewModelStoreOwner unless the caller passes its own.
 */
@Composable
fun LoginScreen(
    onBack: () -> Unit,
    onOtpSent: (phone: String, isVendor: Boolean, isNewUser: Boolean) -> Unit,
    onVerified: (isVendor: Boolean) -> Unit,
    authVm: AuthViewModel = viewModel(),
    vendorAuthVm: VendorAuthViewModel = viewModel()
) {
    // Form state is held with plain remember, not rememberSaveable, so it survives recomposition
    // but starts blank again after a configuration change.
    var phone by remember { mutableStateOf("") }
    var name by remember { mutableStateOf("") }
    var gstNumber by remember { mutableStateOf("") }
    var referralCode by remember { mutableStateOf("") }
    var wantsToPartner by remember { mutableStateOf(false) }
    // Three values: null means no check has run for the current number, true means sign-up mode,
    // and false means the Sign In link was pressed. Every test below uses == true or != true, so
    // null and false behave the same everywhere.
    var isNewAccount by remember { mutableStateOf<Boolean?>(null) }
    // True only while the existence-check coroutine runs; it feeds isBusy together with the view
    // models' Loading states.
    var isCheckingPhone by remember { mutableStateOf(false) }
    // Error text owned by the check step. It overrides any view model error in `error`, and each
    // button press clears it first.
    var checkError by remember { mutableStateOf("") }

    // Forget the result of the last account check
    fun resetPhoneDependentState() {
        // Going back to null rather than false has the same effect on the UI, and it makes the
        // next press run the existence check again.
        isNewAccount = null
        checkError = ""
    }

    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so the
    // navigation effects cannot fire while the screen is in the background.
    val customerState by authVm.state.collectAsStateWithLifecycle()
    val vendorState   by vendorAuthVm.state.collectAsStateWithLifecycle()
    // Requires the composition's context to be an Activity, or this cast throws. The Activity is
    // passed on to every sendOtp and registerVendor call.
    val activity = LocalContext.current as Activity
    // Tied to this composition: the check coroutine launched on it is cancelled if the screen
    // leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // Keyed on the state value, so the effect restarts on every change but acts only on Success. A
    // non-empty message is read as an OTP having been sent; an empty message is read as
    // verification already complete.
    LaunchedEffect(customerState) {
        when (val s = customerState) {
            is AuthState.Success -> {
                if (s.message.isNotEmpty()) {
                    // The phone value is read at the moment of success. `== true` turns both null
                    // and false into isNewUser = false.
                    onOtpSent(phone, false, isNewAccount == true)
                } else {
                    onVerified(false)
                }
                // Moving the view model off Success stops the same result from triggering
                // navigation again if this effect restarts with the stored state.
                authVm.resetState()
            }
            else -> {}
        }
    }

    // Same routing as the customer effect, but for the vendor view model and with isVendor = true.
    // Each effect reacts only to its own state.
    LaunchedEffect(vendorState) {
        when (val s = vendorState) {
            is VendorAuthState.Success -> {
                if (s.message.isNotEmpty()) {
                    onOtpSent(phone, true, isNewAccount == true)
                } else {
                    onVerified(true)
                }
                vendorAuthVm.resetState()
            }
            else -> {}
        }
    }

    // The screen counts as loading if either view model is loading, whichever flow started it.
    val isLoading = customerState is AuthState.Loading || vendorState is VendorAuthState.Loading
    // The first non-blank source wins. For example, checkError "" with customer Error("x") gives
    // "x"; a vendor Error is shown only when the customer state carries no error.
    val error = checkError.ifBlank {
        (customerState as? AuthState.Error)?.message
            ?: (vendorState as? VendorAuthState.Error)?.message
            ?: ""
    }
    // isBusy both swaps the button label for a spinner and disables the button.
    val isBusy = isCheckingPhone || isLoading
    // Validation depends on state: every mode needs a 10-digit phone; partner mode adds name+GST, normal mode name only
    val canSubmit = phone.length == 10 && if (isNewAccount == true) {
        if (wantsToPartner) name.trim().length >= 2 && gstNumber.trim().length >= 15
        else name.trim().length >= 2
    } else {
        true
    }

    // imePadding lifts the whole stack above the keyboard. The children draw in declaration order:
    // the gradient, then the Canvas, then the form on top.
    Box(modifier = Modifier.fillMaxSize().imePadding()) {

        // ── Layer 1: Deep navy gradient ──────────────────────────────────
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color(0xFF0A1628),   // near-black navy
                            NavyDark,             // deep navy black
                            Color(0xFF112240)    // lighter navy
                        )
                    )
                )
        )

        // ── Layer 2: Canvas illustrations ────────────────────────────────
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Every coordinate below is a fraction of the canvas size in pixels, so the scene
            // scales with the screen. Example on a 1000×2000 px canvas: the horizon is at y =
            // 1240.
            val w = size.width
            val h = size.height
            val horizon = h * 0.62f

            // ── LEFT: 3D skyscraper building (front face + roof + side) ──
            val bLeft  = w * 0.04f
            // Example at 1000×2000: bLeft 40, bLW 400, bTop 280, roofH (1240−280)×0.10 = 96, sideW
            // 48. The front face then runs from y 376 to 1240.
            val bLW    = w * 0.40f
            val bTop   = h * 0.14f
            val bBot   = horizon
            val roofH  = (bBot - bTop) * 0.10f
            val sideW  = bLW * 0.12f

            // Front face gradient
            drawRect(
                brush = Brush.verticalGradient(
                    listOf(Color(0xFF141414), Color(0xFF2C2C2C)),
                    startY = bTop + roofH, endY = bBot
                ),
                topLeft = Offset(bLeft, bTop + roofH),
                size    = Size(bLW, bBot - bTop - roofH)
            )
            // Roof face (perspective)
            drawPath(
                path = Path().apply {
                    // The roof is a parallelogram. Its front edge is at y = 376 from x 40 to 440,
                    // and its back edge is at y = 280, shifted right by sideW, from x 88 to 488.
                    moveTo(bLeft,         bTop + roofH)
                    lineTo(bLeft + sideW, bTop)
                    lineTo(bLeft + bLW + sideW, bTop)
                    lineTo(bLeft + bLW,   bTop + roofH)
                    close()
                },
                color = Color(0xFF1E1E1E)
            )
            // Side face (right)
            drawPath(
                path = Path().apply {
                    // The side face joins the front's right edge at x 440 to the shifted edge at x
                    // 488, closing down to the ground line.
                    moveTo(bLeft + bLW,           bTop + roofH)
                    lineTo(bLeft + bLW + sideW,   bTop)
                    lineTo(bLeft + bLW + sideW,   bBot)
                    lineTo(bLeft + bLW,           bBot - roofH + roofH)
                    close()
                },
                color = Color(0xFF0A0A0A)
            )
            // ── Logo text on building ─────────────────────────────────────
            val logoPaint = android.graphics.Paint().apply {
                // One Paint is reused for all three strings, so each later string only changes
                // what it needs. letterSpacing on Paint is measured in ems.
                isFakeBoldText = true
                letterSpacing  = 0.15f
                isAntiAlias    = true
            }
            // First half of the logo in white
            logoPaint.textSize = w * 0.052f
            logoPaint.color    = android.graphics.Color.WHITE
            // The text goes through the native android.graphics.Canvas with this Paint, and y is
            // the baseline. Example: 376 + 864 × 0.38 ≈ 704 px.
            drawContext.canvas.nativeCanvas.drawText(
                "Board", bLeft + bLW * 0.12f, bTop + roofH + (bBot - bTop - roofH) * 0.38f, logoPaint
            )
            // Second half of the logo in orange
            logoPaint.color = android.graphics.Color.parseColor("#FF6A00")
            // Same x, size and spacing as the first word; only the colour changed, and the
            // baseline moves to 68 % of the front face height.
            drawContext.canvas.nativeCanvas.drawText(
                "Craft", bLeft + bLW * 0.12f, bTop + roofH + (bBot - bTop - roofH) * 0.68f, logoPaint
            )
            // Tagline below logo
            logoPaint.textSize = w * 0.022f
            logoPaint.color    = android.graphics.Color.WHITE
            logoPaint.letterSpacing = 0.05f
            // Order matters: setting the colour on a Paint also sets its alpha, so the alpha has
            // to come after the colour. 255 × 0.75 = 191.25, which truncates to 191.
            logoPaint.alpha = (255 * 0.75f).toInt()
            drawContext.canvas.nativeCanvas.drawText(
                "Print & Display", bLeft + bLW * 0.14f, bTop + roofH + (bBot - bTop - roofH) * 0.85f, logoPaint
            )

            // Street line
            drawLine(Color(0xFF404040), Offset(0f, horizon),
                     Offset(w * 0.50f, horizon), strokeWidth = 3f)

            // ── RIGHT: Street lamp / signboard ───────────────────────────
            val lampX   = w * 0.74f
            // The pole stands at 74 % of the width and runs from 22 % of the height down to the
            // horizon.
            val lampTop = h * 0.22f
            // Vertical pole
            drawLine(Color(0xFF3A3A3A), Offset(lampX, lampTop),
                     Offset(lampX, horizon), strokeWidth = 4f)
            // Horizontal arm
            drawLine(Color(0xFF3A3A3A), Offset(lampX, lampTop),
                     Offset(lampX + w * 0.14f, lampTop), strokeWidth = 3f)
            // Hanging sign board
            val signX = lampX + w * 0.095f
            val signY = lampTop
            val signW = w * 0.17f
            val signH = h * 0.075f
            // The sign is drawn twice over the same rectangle: first a 2.5 px orange outline, then
            // a 10 % alpha fill of the same colour.
            drawRect(Color(0xFFFF6600),
                topLeft = Offset(signX, signY), size = Size(signW, signH),
                style = Stroke(width = 2.5f))
            drawRect(Color(0xFFFF6600).copy(alpha = 0.10f),
                topLeft = Offset(signX, signY), size = Size(signW, signH))
            // Vertical chains
            drawLine(Color(0xFF444444), Offset(signX + signW * 0.3f, lampTop),
                     Offset(signX + signW * 0.3f, signY), strokeWidth = 1.5f)
            drawLine(Color(0xFF444444), Offset(signX + signW * 0.7f, lampTop),
                     Offset(signX + signW * 0.7f, signY), strokeWidth = 1.5f)

            // Ground
            drawRect(Color(0xFF1C1C1C), topLeft = Offset(0f, horizon),
                     size = Size(w, h - horizon))
            drawLine(Color(0xFF2A2A2A), Offset(0f, horizon), Offset(w, horizon), strokeWidth = 2f)

            // ── Orange sun glow (soft halo) ───────────────────────────────
            val sunCx = w * 0.88f; val sunCy = h * 0.10f
            // The radial gradient fades to transparent at exactly the drawn radius (220 px in the
            // example), so the halo has no hard edge. The solid core drawn after it has radius 70
            // px.
            drawCircle(
                brush  = Brush.radialGradient(
                    listOf(Color(0xFFFF8C00).copy(alpha = 0.35f), Color.Transparent),
                    center = Offset(sunCx, sunCy), radius = w * 0.22f
                ),
                radius = w * 0.22f, center = Offset(sunCx, sunCy)
            )
            drawCircle(Color(0xFFFFAA22), radius = w * 0.07f,
                       center = Offset(sunCx, sunCy))

            // ── Stars (sparse, random-looking) ───────────────────────────
            val starAlphas = listOf(0.4f, 0.7f, 0.5f)
            listOf(
                Triple(0.10f, 0.06f, 3f), Triple(0.22f, 0.12f, 2f),
                Triple(0.36f, 0.04f, 2.5f), Triple(0.56f, 0.09f, 2f),
                Triple(0.68f, 0.15f, 3f), Triple(0.82f, 0.05f, 2f),
                Triple(0.96f, 0.18f, 2.5f)
            ).forEachIndexed { i, (rx, ry, r) ->
                drawCircle(Color.White.copy(alpha = starAlphas[i % starAlphas.size]),
                           radius = r, center = Offset(w * rx, h * ry))
            }
        }

        // ── Main layout ───────────────────────────────────────────────────
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            // Spacer instead of back button
            Spacer(modifier = Modifier.height(56.dp))

            // ── Header ───────────────────────────────────────────────────
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                DraroNexLogoMark(
                    modifier = Modifier.size(56.dp),
                    circleColor = Color.White.copy(alpha = 0.9f),
                    textColor = OrangePrimary
                )
                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    "Welcome to BoardCraft",
                    style = MaterialTheme.typography.titleLarge.copy(
                        color = Color.White, fontWeight = FontWeight.ExtraBold
                    ),
                    textAlign = TextAlign.Center
                )
            }

            Spacer(modifier = Modifier.height(20.dp))

            // ── White bottom-sheet card ──────────────────────────────────
            Card(
                modifier = Modifier.fillMaxWidth().weight(1f),
                shape = RoundedCornerShape(topStart = 32.dp, topEnd = 32.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                elevation = CardDefaults.cardElevation(defaultElevation = 20.dp)
            ) {
                // The Card's weight(1f) gives it all the height under the header. This column
                // scrolls, so the fields and the button stay reachable when imePadding shrinks
                // that space.
                Column(
                    modifier = Modifier.fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 28.dp, vertical = 24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {

                    // Drag handle
                    Box(
                        modifier = Modifier
                            .width(44.dp).height(4.dp)
                            .background(
                                MaterialTheme.colorScheme.onSurface.copy(alpha = 0.15f),
                                RoundedCornerShape(2.dp)
                            )
                    )

                    Spacer(modifier = Modifier.height(28.dp))

                    // Phone illustration
                    Box(
                        modifier = Modifier
                            .size(64.dp)
                            .background(OrangePrimary.copy(alpha = 0.12f), RoundedCornerShape(18.dp)),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector        = Icons.Filled.Phone,
                            contentDescription = null,
                            modifier           = Modifier.size(30.dp),
                            tint               = OrangePrimary
                        )
                    }

                    Spacer(modifier = Modifier.height(16.dp))
                    Text("Phone Login", style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold))
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        "We'll send you a 6-digit verification code",
                        style = MaterialTheme.typography.bodySmall.copy(
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f),
                            textAlign = TextAlign.Center
                        )
                    )

                    // The phone field below accepts an edit only if it is at most 10 characters,
                    // all digits; a pasted "+91…" is rejected. The reset call comes after the if,
                    // so every edit attempt, accepted or not, clears the check result and the
                    // local error.
                    Spacer(modifier = Modifier.height(28.dp))

                    // Phone field — locked once new-user mode is triggered
                    OutlinedTextField(
                        value = phone,
                        onValueChange = { if (it.length <= 10 && it.all(Char::isDigit)) phone = it; resetPhoneDependentState() },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = isNewAccount != true,
                        label = { Text("Mobile Number") },
                        prefix = { Text("+91  ", style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)) },
                        isError = error.isNotBlank(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                        singleLine = true,
                        shape = RoundedCornerShape(14.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedBorderColor = OrangePrimary,
                            unfocusedBorderColor = OrangePrimary,
                            focusedLabelColor = OrangePrimary,
                            unfocusedLabelColor = MaterialTheme.colorScheme.onSurfaceVariant,
                            cursorColor = OrangePrimary
                        )
                    )

                    Spacer(modifier = Modifier.height(14.dp))

                    // Partner toggle
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                if (wantsToPartner) OrangePrimary.copy(alpha = 0.1f)
                                else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.05f),
                                RoundedCornerShape(14.dp)
                            )
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Storefront,
                            contentDescription = null,
                            modifier = Modifier.size(22.dp),
                            tint = if (wantsToPartner) OrangePrimary
                                   else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f)
                        )
                        Text(
                            "Want to Partner with BoardCraft?",
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium)
                        )
                        // The switch is enabled under the same condition as the phone field. While
                        // it is enabled, isNewAccount is null or false, so turning it on leaves
                        // nothing to reset and the next press runs the vendor check. Turning it
                        // off clears the result so the customer check runs instead.
                        Switch(
                            checked = wantsToPartner,
                            onCheckedChange = {
                                wantsToPartner = it
                                if (!it) {
                                    // Switching back to Customer — reset the account check
                                    resetPhoneDependentState()
                                }
                            },
                            enabled = isNewAccount != true,
                            colors = SwitchDefaults.colors(
                                checkedTrackColor = OrangePrimary
                            )
                        )
                    }

                    // New-user extra fields — shown when account not found.
                    if (isNewAccount == true) {
                        // This block appears only in sign-up mode. Partners get the GST field and
                        // customers get the referral field, and the name field is shared by both.
                        Spacer(modifier = Modifier.height(16.dp))

                        // ── Label explaining what's needed ───────────────────────────
                        Text(
                            if (wantsToPartner) "New here \u2014 tell us a bit about your business"
                            else "New here \u2014 tell us your name",
                            style = MaterialTheme.typography.bodySmall.copy(
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f)
                            )
                        )
                        Spacer(modifier = Modifier.height(8.dp))

                        // The name is stored exactly as typed; it is trimmed only for validation
                        // and when it is sent.
                        OutlinedTextField(
                            value = name, onValueChange = { name = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("Full Name") },
                            singleLine = true,
                            shape = RoundedCornerShape(14.dp),
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedBorderColor = OrangePrimary,
                                focusedLabelColor = OrangePrimary,
                                cursorColor = OrangePrimary
                            )
                        )

                        if (wantsToPartner) {
                            Spacer(modifier = Modifier.height(12.dp))
                            // The GST number is uppercased on each keystroke but not
                            // length-limited here. canSubmit is what enforces the minimum of 15
                            // trimmed characters.
                            OutlinedTextField(
                                value = gstNumber, onValueChange = { gstNumber = it.uppercase() },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("GST No.") },
                                placeholder = { Text("15-character GST number", style = MaterialTheme.typography.bodySmall) },
                                singleLine = true,
                                shape = RoundedCornerShape(14.dp),
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedBorderColor = OrangePrimary,
                                    focusedLabelColor = OrangePrimary,
                                    cursorColor = OrangePrimary
                                )
                            )
                        } else {
                            // Referral code — optional, shown only for customer sign-ups
                            Spacer(modifier = Modifier.height(12.dp))
                            // Uppercased and trimmed on every keystroke, so leading and trailing
                            // spaces are never stored while inner spaces remain.
                            OutlinedTextField(
                                value = referralCode,
                                onValueChange = { referralCode = it.uppercase().trim() },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("Referral Code (optional)") },
                                placeholder = { Text("Enter code to get ₹50 off your first order", style = MaterialTheme.typography.bodySmall) },
                                singleLine = true,
                                shape = RoundedCornerShape(14.dp),
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedBorderColor = OrangePrimary,
                                    focusedLabelColor = OrangePrimary,
                                    cursorColor = OrangePrimary
                                )
                            )
                        }
                    }

                    // Error
                    if (error.isNotBlank()) {
                        // The same `error` also turns the phone field red through isError, so both
                        // show the same source.
                        Spacer(modifier = Modifier.height(10.dp))
                        Text(
                            text = error,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }

                    Spacer(modifier = Modifier.height(22.dp))

                    // ── Primary action button ─────────────────────────────────
                    Button(
                        onClick = {
                            checkError = ""
                            when {
                                // Step 2: user just submitted name/GST — update server & send OTP
                                isNewAccount == true && wantsToPartner ->
                                    vendorAuthVm.registerVendor(activity, phone, name.trim(), gstNumber.trim(), referralCode.trim())
                                // Customer sign-up sends the OTP with the trimmed name and
                                // referral code. The vendor branch above registers with name and
                                // GST instead. Either result reaches the LaunchedEffects through
                                // the view model state.
                                isNewAccount == true && !wantsToPartner ->
                                    authVm.sendOtp(phone, activity, name.trim(), referralCode.trim())
                                // Step 1: check if phone already has an account
                                else -> {
                                    // This is the step-1 path, taken whenever isNewAccount is not
                                    // true. Setting the flag before launching makes the button
                                    // disabled with a spinner at once, so a second tap cannot
                                    // start a parallel check.
                                    isCheckingPhone = true
                                    coroutineScope.launch {
                                        val exists: Boolean
                                        try {
                                            exists = if (wantsToPartner) {
                                                // The vendor check calls the API client directly
                                                // with the trimmed phone. body()?.exists == true
                                                // counts a null body as "not found", which sends the
                                                // user into sign-up mode.
                                                com.draronex.customerapp.network.ApiClient.api.checkVendorPhone(com.draronex.customerapp.network.dto.VendorCheckPhoneRequest(phone.trim()))
                                                    .body()?.exists == true
                                            } else {
                                                // `== true` counts a null result from the customer
                                                // check as "not found" as well.
                                                authVm.checkPhoneExists(phone.trim()) == true
                                            }
                                            // For an existing account the OTP request goes out
                                            // without a name. Navigation then follows from the
                                            // view model's Success state, not from this coroutine.
                                            if (exists) {
                                                // Existing user — skip name, go straight to OTP
                                                if (wantsToPartner) vendorAuthVm.sendOtp(activity, phone)
                                                else authVm.sendOtp(phone, activity)
                                            } else {
                                                // New user — collect name before sending OTP
                                                isNewAccount = true
                                            }
                                        } catch (e: java.io.IOException) {
                                            // Network error: show the name fields
                                            isNewAccount = true; checkError = ""
                                        } catch (e: Exception) {
                                            // Any other failure also opens sign-up mode and prints
                                            // the stack trace. checkError stays as cleared at the
                                            // start of the press.
                                            isNewAccount = true
                                            e.printStackTrace()
                                        } finally {
                                            // Runs on success and on both catch paths, so the
                                            // spinner always stops once the check ends.
                                            isCheckingPhone = false
                                        }
                                    }
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth().height(52.dp),
                        enabled  = canSubmit && !isBusy,
                        shape    = RoundedCornerShape(14.dp),
                        colors   = ButtonDefaults.buttonColors(
                            containerColor         = OrangePrimary,
                            disabledContainerColor = OrangePrimary.copy(alpha = 0.4f),
                            disabledContentColor   = Color.White.copy(alpha = 0.7f)
                        )
                    ) {
                        // While busy the button shows a 20 dp spinner in place of the label; the
                        // button is also disabled through enabled.
                        if (isBusy) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(20.dp), strokeWidth = 2.5.dp, color = Color.White
                            )
                        } else {
                            Text(
                                "Send OTP",
                                style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold)
                            )
                        }
                    }

                    // ── Inline toggle: New user? link ─────────────────────────
                    if (isNewAccount != true) {
                        // Shown only outside sign-up mode. The Sign Up link below sets sign-up
                        // mode directly and skips the server existence check.
                        Spacer(modifier = Modifier.height(16.dp))
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                "Don't have an account? ",
                                style = MaterialTheme.typography.bodyMedium.copy(
                                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
                                )
                            )
                            // Clearing checkError lets a pending view model error show again
                            // through `error`.
                            TextButton(onClick = { isNewAccount = true; checkError = "" }) {
                                Text("Sign Up", color = OrangePrimary, fontWeight = FontWeight.Bold)
                            }
                        }
                    } else {
                        // The Sign In link below sets isNewAccount to false, not null. The next
                        // press still runs the existence check, because the step-1 branch handles
                        // every value except true.
                        Spacer(modifier = Modifier.height(12.dp))
                        // "Already have an account?" — back to sign-in, clearing the sign-up fields
                        TextButton(onClick = { isNewAccount = false; name = ""; gstNumber = "" }) {
                            Text("Already have an account? Sign In", color = OrangePrimary)
                        }
                    }
                }
            }
        }
    }
}
