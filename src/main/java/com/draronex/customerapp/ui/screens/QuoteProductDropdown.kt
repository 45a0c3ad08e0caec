/*
 * Shows a read-only product picker inside an exposed dropdown menu box, sharing two MutableState
 * holders with the caller. The text field shows the selected product, or placeholder text when
 * nothing is selected. The menu lists each product in the category, and a click passes that
 * product and both states to SelectQuoteProduct.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.draronex.customerapp.data.SignProduct

@OptIn(ExperimentalMaterial3Api::class)
internal class QuoteProductDropdown(
    private val selectedProduct: MutableState<String>,
    private val productExpanded: MutableState<Boolean>,
    private val productsInCategory: List<SignProduct>
) {

    @Composable
    operator fun invoke(it: ExposedDropdownMenuBoxScope) {
        // A blank selection gets both the placeholder and a separate unfocused text colour; both
        // use blank checks, so a whitespace-only value counts as unselected.
        OutlinedTextField(
            value = selectedProduct.value.ifBlank { "Select product" },
            onValueChange = IgnoreProductTextInput,
            readOnly = true,
            label = { Text("Product") },
            trailingIcon = QuoteProductTrailingIcon(productExpanded),
            modifier = with(it) { Modifier.fillMaxWidth().menuAnchor() },
            shape = RoundedCornerShape(12.dp),
            colors = if (selectedProduct.value.isBlank()) OutlinedTextFieldDefaults.colors(unfocusedTextColor = Color(0xFF9CA3AF)) else OutlinedTextFieldDefaults.colors()
        )
        // The menu opens and closes with productExpanded. The dismiss handler is remembered
        // without a key, so it keeps the first productExpanded instance it received.
        it.ExposedDropdownMenu(
            expanded = productExpanded.value,
            onDismissRequest = remember { CloseQuoteProductMenu(productExpanded) }
        ) {
            // An empty product list still opens the menu, with no items in it.
            productsInCategory.forEach { product ->
                DropdownMenuItem(
                    text = QuoteProductMenuItemText(product),
                    onClick = remember(product) {
                        // Keyed only on product: the handler is rebuilt when the product changes,
                        // not when the state holders do.
                        SelectQuoteProduct(product, selectedProduct, productExpanded)
                    }
                )
            }
        }
    }
}
