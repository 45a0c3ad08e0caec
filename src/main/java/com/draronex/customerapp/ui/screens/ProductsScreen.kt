/*
 * Lists products from a shared ProductsViewModel and filters them on the screen by a category chip
 * chosen locally. The view model exposes products, categories, loading and error as flows
 * collected here. The filter is applied to whatever list is current, so a reload keeps the chosen
 * chip. Tapping the error text calls load() again. Tapping a product passes its itemCode out
 * through onProductClick, and the cart icon calls onOpenCart.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draronex.customerapp.ui.theme.errorRed
import com.draronex.customerapp.ui.theme.lightBackground
import com.draronex.customerapp.ui.theme.lightSurface
import com.draronex.customerapp.ui.theme.navyDark
import com.draronex.customerapp.ui.theme.orangeLight
import com.draronex.customerapp.ui.theme.orangePrimary
import com.draronex.customerapp.ui.viewmodels.ProductsViewModel

/**
 * The screen holds only the selected category. All data and its loading come from the view model,
 * which must be loaded elsewhere; nothing here starts the first load.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProductsScreen(
    onBack: () -> Unit,
    onProductClick: (String) -> Unit,
    onOpenCart: () -> Unit,
    viewModel: ProductsViewModel
) {
    // collectAsState keeps collecting regardless of lifecycle, unlike collectAsStateWithLifecycle.
    val products by viewModel.products.collectAsState()
    val categories by viewModel.categories.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()
    // "All" is the sentinel that turns off filtering. It is remembered locally, so it resets to
    // "All" when the screen leaves composition.
    var selected by remember { mutableStateOf("All") }
    // Matching is exact string equality on category. A chip whose text matches no product gives an
    // empty list, with no placeholder text.
    val shown = if (selected == "All") products else products.filter { it.category == selected }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Products", fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Back", tint = navyDark) } },
                actions = { IconButton(onClick = onOpenCart) { Icon(Icons.Default.ShoppingCart, "Cart", tint = navyDark) } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = lightSurface)
            )
        },
        containerColor = lightBackground
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // Each chip sets selected to its own text. The chip marked as selected is the one
            // equal to selected, so "All" appears highlighted only if categories contains that
            // exact string.
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(categories) { cat ->
                    FilterChip(
                        selected = cat == selected,
                        onClick = { selected = cat },
                        label = { Text(cat) },
                        colors = FilterChipDefaults.filterChipColors(selectedContainerColor = orangePrimary, selectedLabelColor = Color.White)
                    )
                }
            }
            // Loading is checked before error, so a retry started by tapping the error shows the
            // spinner instead of the old message while isLoading is true.
            Box(Modifier.fillMaxSize()) {
                when {
                    isLoading -> CircularProgressIndicator(Modifier.align(Alignment.Center), color = orangePrimary)
                    // The error text doubles as the retry control: tapping it calls
                    // viewModel.load(). The click area sits outside the padding, so the whole
                    // padded block responds.
                    error != null -> Text(
                        error.orEmpty(),
                        Modifier.align(Alignment.Center).clickable { viewModel.load() }.padding(24.dp),
                        style = MaterialTheme.typography.bodyMedium.copy(color = errorRed)
                    )
                    else -> LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        // The items come from the filtered list shown, not from products, so cards
                        // follow the selected chip.
                        items(shown) { p ->
                            Card(
                                Modifier.fillMaxWidth().clickable { onProductClick(p.itemCode) },
                                shape = RoundedCornerShape(14.dp),
                                colors = CardDefaults.cardColors(containerColor = lightSurface)
                            ) {
                                // Each row is an emoji tile, then a column of name, category and
                                // price range.
                                Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                                    Box(
                                        Modifier.size(56.dp).clip(RoundedCornerShape(12.dp)).background(orangeLight),
                                        contentAlignment = Alignment.Center
                                    ) { Text(p.emoji, fontSize = 28.sp) }
                                    Spacer(Modifier.width(12.dp))
                                    Column {
                                        Text(p.name, style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold))
                                        Text(p.category, style = MaterialTheme.typography.bodySmall.copy(color = Color(0xFF6B7280)))
                                        // Both ends of the price range are formatted with grouping
                                        // and no decimals, for example minPrice 1500.0 and
                                        // maxPrice 12000.0 with unit "sq ft" give "₹1,500 –
                                        // ₹12,000 · sq ft".
                                        Text(
                                            "₹${"%,.0f".format(p.minPrice)} – ₹${"%,.0f".format(p.maxPrice)} · ${p.unit}",
                                            style = MaterialTheme.typography.bodyMedium.copy(color = orangePrimary, fontWeight = FontWeight.Bold)
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
