/*
 * Shows one product's details and lets the user add a chosen quantity to the cart or ask for a
 * quote. The screen reads the product list from ProductsViewModel and picks the entry whose
 * itemCode equals productId. Until such an entry exists, it shows a spinner or a "not found"
 * message instead of the details. The quantity lives only in this composable and is handed to
 * CartViewModel.addToCart together with the product. After the confirmation snackbar finishes,
 * onAddedToCart is called. Prices are turned into whole-rupee strings with commas by formatPrice.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.draronex.customerapp.data.SignProduct
import com.draronex.customerapp.ui.theme.lightBackground
import com.draronex.customerapp.ui.theme.lightOutline
import com.draronex.customerapp.ui.theme.lightSurface
import com.draronex.customerapp.ui.theme.lightSurfaceVar
import com.draronex.customerapp.ui.theme.navyDark
import com.draronex.customerapp.ui.theme.navyMedium
import com.draronex.customerapp.ui.theme.orangeLight
import com.draronex.customerapp.ui.theme.orangePrimary
import com.draronex.customerapp.ui.viewmodels.CartViewModel
import com.draronex.customerapp.ui.viewmodels.ProductsViewModel

import kotlinx.coroutines.launch

/**
 * The screen takes its data from the two view models rather than as a product parameter, so it
 * re-renders whenever the product list flow emits.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProductDetailScreen(
    productId: String,
    onBack: () -> Unit,
    onAddedToCart: () -> Unit,
    onRequestQuote: () -> Unit,
    cartVm: CartViewModel,
    productsVm: ProductsViewModel
) {
    // collectAsState subscribes to the flow for as long as this composable is in composition, and
    // each new list triggers recomposition.
    val products by productsVm.products.collectAsState()
    // firstOrNull returns the first match if item codes repeat, and null both while the list is
    // still empty and when no item matches.
    val product = products.firstOrNull { it.itemCode == productId }

    // Starts at 1 and is kept across recompositions by remember, so taps on the quantity buttons
    // persist while the screen stays composed.
    var quantity  by remember { mutableIntStateOf(1) }

    // The same remembered host is given to the Scaffold's SnackbarHost below and used by the Add
    // to Cart click, so messages appear in this screen.
    val snackbarHost   = remember { SnackbarHostState() }
    // The scope is tied to this composition, so a launched coroutine is cancelled when the screen
    // leaves it.
    val scope          = rememberCoroutineScope()

    Scaffold(
        topBar = {
            TopAppBar(
                title  = { Text(product?.name ?: "Loading...", maxLines = 1, overflow = TextOverflow.Ellipsis, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, "Back", tint = navyDark)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = lightSurface)
            )
        },
        bottomBar = {
            if (product != null) {
                // Both action buttons need a product, so the bar is only built once a match
                // exists; product is a local val, which lets the lambdas use it as non-null.
                Surface(color = lightSurface, shadowElevation = 8.dp) {
                    Row(modifier = Modifier.fillMaxWidth().padding(horizontal=16.dp, vertical=12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // The cart is updated at once on click, before the snackbar coroutine
                        // starts, so leaving the screen early does not undo the add.
                        OutlinedButton(
                            onClick = {
                                cartVm.addToCart(product, quantity)
                                scope.launch {
                                    // showSnackbar suspends until the message is dismissed or
                                    // times out, so onAddedToCart runs only afterwards. If the
                                    // scope is cancelled first, it does not run at all.
                                    snackbarHost.showSnackbar("${product.name} added to cart")
                                    onAddedToCart()
                                }
                            },
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(12.dp),
                            border = BorderStroke(1.5.dp, orangePrimary)
                        ) { Text("Add to Cart", color = orangePrimary, fontWeight = FontWeight.Bold) }

                        // The callback carries no arguments, so the caller must already know which
                        // product the quote is for.
                        Button(
                            onClick = onRequestQuote,
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = orangePrimary)
                        ) { Text("Request Quote", color = Color.White, fontWeight = FontWeight.Bold) }
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHost) },
        containerColor = lightBackground
    ) { padding ->
        if (product == null) {
            // Scaffold padding is applied here too, so the placeholder is centred in the area
            // between the bars.
            Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                // The spinner appears whenever the list is empty, with no separate loaded flag. A
                // non-empty list without a matching itemCode shows the text instead.
                if (products.isEmpty()) CircularProgressIndicator(color = orangePrimary) else Text("Product not found")
            }
            // Ending the content lambda here means everything below can treat product as non-null.
            return@Scaffold
        }

        // The Scaffold padding keeps the scrolling column clear of the top and bottom bars.
        Column(modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {

            // ── Image / Hero ──────────────────────────────────────────────
            Box(
                modifier = Modifier.fillMaxWidth().height(220.dp)
                    .background(Brush.verticalGradient(listOf(navyDark, navyMedium))),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // The product's emoji string stands in for an image, drawn as 80 sp text over
                    // the navy gradient.
                    Text(product.emoji, fontSize = 80.sp)
                    Spacer(Modifier.height(8.dp))
                    Box(
                        modifier = Modifier.clip(RoundedCornerShape(20.dp))
                            .background(orangePrimary)
                            .padding(horizontal = 14.dp, vertical = 5.dp)
                    ) {
                        // The category is shown as a pill badge, with the clip applied before the
                        // background so the orange fill gets rounded corners.
                        Text(product.category, style = MaterialTheme.typography.labelMedium.copy(color=Color.White, fontWeight=FontWeight.Bold))
                    }
                }
            }

            Column(modifier = Modifier.padding(20.dp)) {

                // ── Title & Price ─────────────────────────────────────────
                Text(product.name, style = MaterialTheme.typography.headlineSmall.copy(color=Color(0xFF111827), fontWeight=FontWeight.Black))
                Spacer(Modifier.height(10.dp))

                // Price
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(orangeLight)
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column {
                        // Shows the range from minPrice to maxPrice. For example, 1500.0 and
                        // 25000.0 render as "₹1,500 – ₹25,000", with any fraction of a rupee
                        // dropped by formatPrice.
                        Text(
                            "₹${formatPrice(product.minPrice)} – ₹${formatPrice(product.maxPrice)}",
                            style = MaterialTheme.typography.titleMedium.copy(color=orangePrimary, fontWeight=FontWeight.Black)
                        )
                        Text(product.unit, style = MaterialTheme.typography.bodySmall.copy(color=Color(0xFF6B7280)))
                    }
                }

                // ── Material ──────────────────────────────────────────────
                if (!product.material.isNullOrBlank()) {
                    Spacer(Modifier.height(20.dp))
                    HorizontalDivider(color = lightOutline)
                    Spacer(Modifier.height(16.dp))
                    Text("Material", style = MaterialTheme.typography.titleSmall.copy(color=Color(0xFF111827), fontWeight=FontWeight.Bold))
                    Spacer(Modifier.height(8.dp))
                    Text(product.material, style = MaterialTheme.typography.bodyMedium.copy(color=Color(0xFF374151), lineHeight = 24.sp))
                }

                // ── Manufacturing ─────────────────────────────────────────
                if (!product.manufacturing.isNullOrBlank()) {
                    Spacer(Modifier.height(20.dp))
                    HorizontalDivider(color = lightOutline)
                    Spacer(Modifier.height(16.dp))
                    Text("How It's Made", style = MaterialTheme.typography.titleSmall.copy(color=Color(0xFF111827), fontWeight=FontWeight.Bold))
                    Spacer(Modifier.height(8.dp))
                    Text(product.manufacturing, style = MaterialTheme.typography.bodyMedium.copy(color=Color(0xFF374151), lineHeight = 24.sp))
                }

                // ── Specifications ────────────────────────────────────────
                if (!product.specifications.isNullOrBlank()) {
                    Spacer(Modifier.height(20.dp))
                    HorizontalDivider(color = lightOutline)
                    Spacer(Modifier.height(16.dp))
                    Text("Specifications", style = MaterialTheme.typography.titleSmall.copy(color=Color(0xFF111827), fontWeight=FontWeight.Bold))
                    Spacer(Modifier.height(8.dp))
                    Text(product.specifications, style = MaterialTheme.typography.bodyMedium.copy(color=Color(0xFF374151), lineHeight = 24.sp))
                }

                // ── Quantity Selector ─────────────────────────────────────
                Spacer(Modifier.height(20.dp))
                HorizontalDivider(color = lightOutline)
                Spacer(Modifier.height(16.dp))
                Text("Quantity", style = MaterialTheme.typography.titleSmall.copy(color=Color(0xFF111827), fontWeight=FontWeight.Bold))
                Spacer(Modifier.height(10.dp))
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // The guard keeps quantity at 1 or more, so the cart never receives zero or a
                    // negative count from this screen.
                    FilledIconButton(
                        onClick = { if (quantity > 1) quantity-- },
                        colors = IconButtonDefaults.filledIconButtonColors(containerColor = lightSurfaceVar)
                    ) { Icon(Icons.Default.Remove, "Decrease") }
                    Text(quantity.toString(), style = MaterialTheme.typography.titleLarge.copy(color=Color(0xFF111827), fontWeight=FontWeight.Bold))
                    // Increasing has no upper limit in this code.
                    FilledIconButton(
                        onClick = { quantity++ },
                        colors = IconButtonDefaults.filledIconButtonColors(containerColor = orangePrimary)
                    ) { Icon(Icons.Default.Add, "Increase", tint = Color.White) }

                    // This hint shows only the per-unit maxPrice beside the count, not a computed
                    // total.
                    Text(
                        "× ₹${formatPrice(product.maxPrice)} (max)",
                        style = MaterialTheme.typography.bodySmall.copy(color = Color(0xFF9CA3AF))
                    )
                }

                Spacer(Modifier.height(80.dp)) // space for bottom bar
            }
        }
    }
}

/**
 * Builds the string recursively, peeling off the last three digits and formatting the thousands
 * part the same way.
 */
private fun formatPrice(price: Double): String {
    // toLong truncates toward zero, so 999.99 becomes 999 and paise are never shown.
    val rupees = price.toLong()
    // For 1234567.0, the thousands part 1234 recurses to "1,234", and "%03d" gives "567", so the
    // result is "1,234,567". The zero padding turns 1005 into "1,005". Values below 1000,
    // negatives included, are printed without commas, so -5000.0 gives "-5000".
    return if (rupees >= 1000) "${formatPrice((rupees / 1000).toDouble())},${String.format("%03d", rupees%1000)}" else rupees.toString()
}
