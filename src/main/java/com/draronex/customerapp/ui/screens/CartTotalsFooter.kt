/*
 * Builds the cart footer as a composable lambda with an optional wallet row, an optional subtotal
 * and wallet breakdown, the amount due and a full-width checkout button. The caller computes the
 * amounts, and this code only formats and lays them out. The wallet switch and the checkout state
 * are read through State objects, so each run of the lambda sees their current values. The switch
 * sends its changes to ToggleUseWallet(cartVm), and the button opens the checkout dialog through
 * showCheckoutDialog.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.draronex.customerapp.ui.theme.orangePrimary
import com.draronex.customerapp.ui.viewmodels.CartCheckoutState
import com.draronex.customerapp.ui.viewmodels.CartViewModel

/**
 * Returns the content instead of drawing it, so the Double arguments are fixed when the lambda is
 * created, while useWallet and checkoutState are read each time it runs.
 */
internal fun CartTotalsFooter(
    walletBalance: Double,
    walletAmountToApply: Double,
    useWallet: androidx.compose.runtime.State<Boolean>,
    cartVm: CartViewModel,
    amountDue: Double,
    checkoutState: androidx.compose.runtime.State<CartCheckoutState>,
    showCheckoutDialog: androidx.compose.runtime.MutableState<Boolean>
): @Composable () -> Unit = {
    Column(modifier = Modifier.padding(16.dp)) {
        // ── Wallet toggle row (shown only when balance > 0) ───────────────
        if (walletBalance > 0.0) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFFFFF3D6), RoundedCornerShape(12.dp))
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the label column the width left over, which keeps the switch at
                // the row's end.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        "Use wallet balance",
                        style = MaterialTheme.typography.bodyMedium.copy(
                            color = Color(0xFF9A6B00),
                            fontWeight = FontWeight.SemiBold
                        )
                    )
                    // "%,.0f" groups thousands and rounds away the decimals, so 12499.6 shows as
                    // 12,500; the separator follows the default locale.
                    Text(
                        "₹${"%,.0f".format(walletBalance)} available",
                        style = MaterialTheme.typography.bodySmall.copy(
                            color = Color(0xFF9A6B00).copy(alpha = 0.75f)
                        )
                    )
                }
                // The switch holds no state of its own: it shows useWallet and only flips once the
                // change handed to ToggleUseWallet comes back through that State.
                Switch(
                    checked = useWallet.value,
                    onCheckedChange = ToggleUseWallet(cartVm),
                    colors = SwitchDefaults.colors(checkedTrackColor = orangePrimary)
                )
            }
            Spacer(Modifier.height(12.dp))
        }

        // ── Wallet deduction line (shown when wallet is applied) ──────────
        if (walletAmountToApply > 0) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text("Subtotal", style = MaterialTheme.typography.bodyMedium)
                // The subtotal comes from cartVm.totalPrice rather than a parameter, and nothing
                // here checks it against amountDue or the wallet amount.
                Text("₹${"%,.0f".format(cartVm.totalPrice)}",
                    style = MaterialTheme.typography.bodyMedium)
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text("Wallet redeemed",
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = Color(0xFF2E7D32)
                    )
                )
                // The minus sign is part of the text, because walletAmountToApply is positive
                // whenever this row is shown.
                Text("-₹${"%,.0f".format(walletAmountToApply)}",
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = Color(0xFF2E7D32)
                    )
                )
            }
            Spacer(Modifier.height(6.dp))
        }

        // ── Final amount due ──────────────────────────────────────────────
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                "Total",
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
            )
            // This row is always present and uses the same rounding, so an amountDue of zero shows
            // as ₹0.
            Text(
                "₹${"%,.0f".format(amountDue)}",
                style = MaterialTheme.typography.titleMedium.copy(
                    color = orangePrimary,
                    fontWeight = FontWeight.Black
                )
            )
        }
        Spacer(Modifier.height(12.dp))
        // remember with no keys keeps the click handler built on first composition for as long as
        // this footer stays composed. Only the Loading and PaymentReady states disable the button,
        // and every other checkout state leaves it enabled.
        Button(
            onClick = remember { OpenCheckoutDialog(showCheckoutDialog) },
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            enabled = checkoutState.value !is CartCheckoutState.Loading &&
                    checkoutState.value !is CartCheckoutState.PaymentReady,
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = orangePrimary),
            content = ProceedToPayLabel(checkoutState)
        )
    }
}
