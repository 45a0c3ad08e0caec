/*
 * Shows the vendor agreement terms and collects an explicit acceptance before the vendor can
 * continue. Three pieces of remembered state drive the screen: `checked` gates the button,
 * `submitting` disables it and swaps its label for a spinner, and `errorMessage` holds failure
 * text for the footer. Tapping Continue asks `vm.acceptAgreementAndContinue` to do the work and
 * waits for one of its two callbacks. Success calls `onAccept`, while an error stores the message
 * and re-enables the button. Nothing on this screen resets `submitting` after success, so the
 * spinner stays until the caller replaces the screen.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draronex.customerapp.ui.theme.ErrorRed
import com.draronex.customerapp.ui.theme.LightBackground
import com.draronex.customerapp.ui.theme.LightOnBackground
import com.draronex.customerapp.ui.theme.LightOutline
import com.draronex.customerapp.ui.theme.LightSurface
import com.draronex.customerapp.ui.theme.OrangePrimary
import com.draronex.customerapp.ui.viewmodels.VendorAuthViewModel

/**
 * Each string becomes one bullet row, in list order, so adding or removing a term only means
 * editing this list.
 */
private val VENDOR_AGREEMENT_TERMS = listOf(
    "You are responsible for the quality, accuracy, and timely completion of all orders assigned to you through the platform.",
    "You will use only genuine materials and perform all work in a professional manner.",
    "You will comply with all applicable laws, safety regulations, and platform policies.",
    "Any loss, damage, customer complaints, legal issues, or liabilities arising from your workmanship, negligence, or failure to fulfill an order shall be your sole responsibility.",
    "You may be fined for delays in completing an order, quality issues, or other reasons attributable to you, as determined by DraroNex's executive team.",
    "You agree not to misuse customer information or conduct business with platform customers outside the platform without authorization.",
    "You understand that violation of these Terms & Conditions may result in suspension or permanent removal from the platform.",
)

@Composable
fun VendorAgreementScreen(
    onAccept: () -> Unit,
    vm: VendorAuthViewModel,
) {
    // Both the whole checkbox row and the checkbox itself flip this value. It only gates the
    // button and is never passed to the view model.
    var checked by remember { mutableStateOf(false) }
    // Set to true just before the view model call and set back to false only in the error
    // callback. While it is true the button stays disabled, which blocks a second call during a
    // pending one.
    var submitting by remember { mutableStateOf(false) }
    // An empty string means there is no error, and the footer hides the error text. Each new
    // submit clears it, so an old failure does not linger.
    var errorMessage by remember { mutableStateOf("") }

    // The Scaffold's inner padding goes on the outer column so that both the body and the footer
    // sit inside the area the Scaffold reserves.
    Scaffold(containerColor = LightBackground) { padding ->
        Column(
            modifier              = Modifier.fillMaxSize().padding(padding),
            verticalArrangement   = Arrangement.Top,
            horizontalAlignment   = Alignment.Start,
        ) {
            // ── Scrollable body text ──────────────────────────────────────────
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 24.dp, vertical = 20.dp),
                verticalArrangement  = Arrangement.spacedBy(10.dp),
                horizontalAlignment  = Alignment.Start,
            ) {
                Text(
                    "Vendor Agreement",
                    style = MaterialTheme.typography.headlineSmall.copy(
                        color      = LightOnBackground,
                        fontWeight = FontWeight.Bold,
                    ),
                )

                // Small gaps like this one add to the 10dp `spacedBy` spacing of the body column,
                // separating the heading from the welcome text.
                Spacer(Modifier.height(4.dp))

                Text(
                    "Welcome to our Vendor Partner Program.",
                    style = MaterialTheme.typography.bodyLarge.copy(
                        color      = LightOnBackground,
                        fontWeight = FontWeight.SemiBold,
                    ),
                )
                Text(
                    "Before continuing, please read and accept the Terms & Conditions.",
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = LightOnBackground.copy(alpha = 0.7f),
                    ),
                )

                Spacer(Modifier.height(4.dp))

                Text(
                    "By checking the box below and tapping \"Continue\", you acknowledge and agree that:",
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color      = LightOnBackground,
                        fontWeight = FontWeight.SemiBold,
                    ),
                )

                Spacer(Modifier.height(4.dp))

                // Top alignment keeps the bullet level with the first line of a term that wraps
                // onto several lines.
                VENDOR_AGREEMENT_TERMS.forEach { term ->
                    Row(
                        modifier = Modifier.padding(vertical = 3.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment     = Alignment.Top,
                    ) {
                        // The two trailing spaces act as the gap between the bullet and the term
                        // text.
                        Text(
                            "•  ",
                            style = MaterialTheme.typography.bodyMedium.copy(
                                color      = OrangePrimary,
                                fontWeight = FontWeight.Bold,
                            ),
                        )
                        // The fixed 20sp line height sets the spacing between wrapped lines of a
                        // term, overriding the theme's `bodyMedium` value.
                        Text(
                            term,
                            style = MaterialTheme.typography.bodyMedium.copy(
                                color      = LightOnBackground,
                                lineHeight = 20.sp,
                            ),
                        )
                    }
                }
            }

            // The body column above takes `weight(1f)`, meaning all the height the footer leaves
            // over, and scrolls inside it. This divider marks where the footer starts, and the
            // footer stays visible however long the terms are.
            HorizontalDivider(color = LightOutline)

            // ── Fixed bottom section (checkbox + button) ──────────────────────
            Column(
                modifier = Modifier
                    .background(LightSurface)
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Checkbox row
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { checked = !checked },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment     = Alignment.Top,
                ) {
                    // The checkbox writes the new value directly, while the surrounding row
                    // toggles it from any tap on the label area.
                    Checkbox(
                        checked         = checked,
                        onCheckedChange = { checked = it },
                        colors          = CheckboxDefaults.colors(checkedColor = OrangePrimary),
                    )
                    Spacer(Modifier.width(4.dp))
                    // The weight lets the label wrap inside whatever width remains after the
                    // checkbox. The 12dp top padding lowers its first line to sit beside the box,
                    // since the row aligns children to the top.
                    Text(
                        "I have read and agree to the Terms & Conditions and Vendor Agreement.",
                        modifier = Modifier
                            .weight(1f)
                            .padding(top = 12.dp),
                        style    = MaterialTheme.typography.bodyMedium.copy(
                            color      = LightOnBackground,
                            fontWeight = FontWeight.SemiBold,
                        ),
                    )
                }

                // `isNotBlank` also hides a message made only of whitespace, not just the empty
                // string.
                if (errorMessage.isNotBlank()) {
                    Text(
                        errorMessage,
                        style = MaterialTheme.typography.bodySmall.copy(color = ErrorRed),
                    )
                }

                // The button is enabled only while the box is checked and no submit is pending.
                // For example, with `checked` true and `submitting` false it is enabled. A tap
                // sets `submitting` true and disables it. An error sets `submitting` false again
                // and shows the message. The state changes happen before the view model call, so
                // the disabled look and the cleared error appear at once.
                Button(
                    onClick = {
                        submitting = true
                        errorMessage = ""
                        vm.acceptAgreementAndContinue(
                            onSuccess = { onAccept() },
                            onError   = { msg ->
                                errorMessage = msg
                                submitting   = false
                            },
                        )
                    },
                    enabled  = checked && !submitting,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp),
                    shape  = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = OrangePrimary),
                ) {
                    // While a submit is pending, the 20dp spinner replaces the label inside the
                    // 52dp-high button, so the button keeps its size.
                    if (submitting) {
                        CircularProgressIndicator(
                            modifier    = Modifier.size(20.dp),
                            strokeWidth = 2.dp,
                            color       = androidx.compose.ui.graphics.Color.White,
                        )
                    } else {
                        // The label is shown whenever no submit is pending, including after an
                        // error has re-enabled the button.
                        Text(
                            "Continue",
                            style = MaterialTheme.typography.titleSmall.copy(
                                fontWeight = FontWeight.Bold,
                                color      = androidx.compose.ui.graphics.Color.White,
                            ),
                        )
                    }
                }
            }
        }
    }
}
