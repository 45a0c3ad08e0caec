/*
 * Draws the wallet screen from the state exposed by WalletViewModel: a gold card with the balance,
 * then a transaction history section. The history section shows exactly one of four things,
 * checked in order: a spinner while loading, the error text, an empty-state message, or a bordered
 * list of rows. Each row comes from WalletTransactionRow, which turns a transaction's type and
 * reason into a sign, a colour and a readable label. The balance card reads ui.balance on every
 * state, so it is drawn even while the list is loading or has failed.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.draronex.customerapp.network.dto.WalletTransactionDto
import com.draronex.customerapp.ui.viewmodels.WalletViewModel

// ── Palette ────────────────────────────────────────────────────────────────
private val BgTop       = Color(0xFF080818)
private val BgMid       = Color(0xFF0F0F28)
private val BgBottom    = Color(0xFF130828)
private val PurpleGlow  = Color(0xFF6C2BD9)
/**
 * OrangeAcc tints the right-hand background orb and every debit amount.
 */
private val OrangeAcc   = Color(0xFFFF6B35)
/**
 * Gold1 and Gold2 end the balance card's horizontal gradient; Gold1 also colours the loading
 * spinner.
 */
private val Gold1       = Color(0xFFFFD43B)
private val Gold2       = Color(0xFFFF9F00)
/**
 * GoldDark, at full or reduced alpha, colours every icon and text on the balance card so they read
 * against the gold gradient.
 */
private val GoldDark    = Color(0xFF8A5C00)
/**
 * Used only for credit amounts in the transaction rows.
 */
private val GreenOk     = Color(0xFF22C55E)

/**
 * TopAppBar and TopAppBarDefaults are experimental in Material 3, hence the opt-in; walletVm
 * defaults to the ViewModel scoped to the nearest ViewModelStoreOwner, so callers can pass their
 * own instead.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WalletScreen(
    onBack: () -> Unit,
    walletVm: WalletViewModel = viewModel()
) {
    // Collects only while the lifecycle is at least STARTED; each new state value recomposes the
    // screen through the delegated ui.
    val ui by walletVm.state.collectAsStateWithLifecycle()

    // The Box stacks its children in declaration order: gradient, two orbs, top bar, then the
    // scrolling column on top.
    Box(
        Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(BgTop, BgMid, BgBottom)))
    ) {
        // Background orbs
        Box(Modifier.size(320.dp).offset(x = (-70).dp, y = 40.dp)
            .background(PurpleGlow.copy(alpha = 0.08f), CircleShape))
        // Aligned to the top-right corner first, then offset 60dp right, so part of this orb falls
        // outside the screen edge.
        Box(Modifier.size(260.dp).align(Alignment.TopEnd).offset(x = 60.dp, y = 100.dp)
            .background(OrangeAcc.copy(alpha = 0.06f), CircleShape))

        // Top bar
        TopAppBar(
            title = {
                Text("My Wallet", style = MaterialTheme.typography.titleMedium.copy(
                    color = Color.White, fontWeight = FontWeight.Bold))
            },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.Default.ArrowBack,
                        contentDescription = "Back", tint = Color.White)
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
            modifier = Modifier.zIndex(4f)
        )

        // Box does not stack children vertically, so the 72dp top padding is what keeps the
        // content clear of the bar; being applied after verticalScroll, the padding scrolls with
        // the content.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(top = 72.dp, bottom = 40.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(20.dp))

            // ── Balance card ───────────────────────────────────────────────
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .clip(RoundedCornerShape(22.dp))
                    .background(Brush.horizontalGradient(listOf(Color(0xFFFFF176), Gold1, Gold2)))
                    .padding(horizontal = 24.dp, vertical = 26.dp)
            ) {
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = Icons.Default.AccountBalanceWallet,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = GoldDark
                        )
                        Spacer(Modifier.width(8.dp))
                        Text(
                            "AVAILABLE BALANCE",
                            style = MaterialTheme.typography.labelSmall.copy(
                                color = GoldDark.copy(alpha = 0.75f),
                                letterSpacing = 1.4.sp
                            )
                        )
                    }
                    Spacer(Modifier.height(10.dp))
                    Text(
                        "₹${"%,.0f".format(ui.balance)}",
                        style = MaterialTheme.typography.headlineLarge.copy(
                            color = GoldDark,
                            fontSize = 38.sp,
                            fontWeight = FontWeight.Black
                        )
                    )
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "Earned from referrals · usable at checkout",
                        style = MaterialTheme.typography.bodySmall.copy(
                            color = GoldDark.copy(alpha = 0.65f)
                        )
                    )
                }
            }

            Spacer(Modifier.height(28.dp))

            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    "TRANSACTION HISTORY",
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = Color.White.copy(alpha = 0.42f),
                        letterSpacing = 1.4.sp
                    )
                )
            }

            Spacer(Modifier.height(12.dp))

            // The first true branch wins: if isLoading is true while an error is also set, only
            // the spinner shows; an error hides the empty-state text even when the list is empty.
            when {
                ui.isLoading -> {
                    Spacer(Modifier.height(24.dp))
                    CircularProgressIndicator(color = Gold1)
                }

                ui.error != null -> {
                    // orEmpty yields a non-null String without a !! assertion; this branch is
                    // reached only when error was non-null.
                    Text(ui.error.orEmpty(),
                        modifier = Modifier.padding(horizontal = 24.dp),
                        style = MaterialTheme.typography.bodySmall.copy(color = Color(0xFFFF6B6B)))
                }

                ui.transactions.isEmpty() -> {
                    Text(
                        "No transactions yet. Refer a friend to start earning!",
                        modifier = Modifier.padding(horizontal = 24.dp),
                        style = MaterialTheme.typography.bodySmall.copy(
                            color = Color.White.copy(alpha = 0.4f)
                        )
                    )
                }

                else -> {
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp)
                            .clip(RoundedCornerShape(18.dp))
                            .background(Color.White.copy(alpha = 0.05f))
                            .border(1.dp, Color.White.copy(alpha = 0.08f), RoundedCornerShape(18.dp))
                            .padding(horizontal = 16.dp, vertical = 8.dp)
                    ) {
                        // Dividers go only between rows, so n transactions give n-1 dividers;
                        // every row is composed at once inside the scrolling column rather than
                        // lazily.
                        ui.transactions.forEachIndexed { i, tx ->
                            WalletTransactionRow(tx)
                            if (i != ui.transactions.lastIndex) {
                                Divider(color = Color.White.copy(alpha = 0.06f))
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun WalletTransactionRow(tx: WalletTransactionDto) {
    // The comparison is exact and case-sensitive: any other type, including a blank one or
    // "CREDIT", is treated as a debit with a minus sign and orange amount.
    val isCredit = tx.type == "credit"
    // Branches are checked in order, so for example reason "order_payment" with refId "A12" gives
    // "Order payment · A12", a blank refId gives just "Order payment", a blank reason gives
    // "Wallet update", and any unknown reason is shown as-is.
    val label = when {
        tx.reason == "referral" -> "Referral reward"
        tx.reason == "order_payment" -> "Order payment" + if (tx.refId.isNotBlank()) " · ${tx.refId}" else ""
        tx.reason.isBlank() -> "Wallet update"
        else -> tx.reason
    }

    // SpaceBetween pushes the label and date column to the left edge and the amount to the right.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column {
            Text(
                label,
                style = MaterialTheme.typography.bodyMedium.copy(
                    color = Color.White.copy(alpha = 0.85f)
                )
            )
            // The second line of each row shows createdAt after passing through formatDate.
            Text(
                formatDate(tx.createdAt),
                style = MaterialTheme.typography.labelSmall.copy(
                    color = Color.White.copy(alpha = 0.35f)
                )
            )
        }

        // The sign comes only from type and the amount uses the same grouping and rounding as the
        // balance, so a credit of 250.0 shows as +₹250 in green.
        Text(
            "${if (isCredit) "+" else "-"}₹${"%,.0f".format(tx.amount)}",
            style = MaterialTheme.typography.bodyMedium.copy(
                color = if (isCredit) GreenOk else OrangeAcc,
                fontWeight = FontWeight.Bold
            )
        )
    }
}
