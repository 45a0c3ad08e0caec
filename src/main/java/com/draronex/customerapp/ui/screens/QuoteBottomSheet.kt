package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.draronex.customerapp.data.SignProduct
import com.draronex.customerapp.ui.theme.OrangePrimary
import com.draronex.customerapp.ui.viewmodels.ProductsViewModel

/** "Get a quote": the customer picks a category and product and asks for a call back (api/request-callback). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QuoteBottomSheet(category: String, product: String, onDismiss: () -> Unit, viewModel: ProductsViewModel) {
    // skipPartiallyExpanded opens the sheet fully, so the whole form shows without first dragging
    // it up.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        QuoteFormContent(category, product, onDismiss, viewModel)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun QuoteFormContent(category: String, product: String, onDismiss: () -> Unit, viewModel: ProductsViewModel) {
    val products by viewModel.products.collectAsStateWithLifecycle()
    val categories by viewModel.categories.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // All form state uses remember. Closing the sheet removes it from composition and discards
    // what was typed.
    val name = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    // category and product seed the fields only on first composition. Later argument changes do
    // not reset them.
    val selectedCategory = remember { mutableStateOf(category) }
    val selectedProduct = remember { mutableStateOf(product) }
    val categoryExpanded = remember { mutableStateOf(false) }
    val productExpanded = remember { mutableStateOf(false) }
    val notes = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf("") }
    val isSuccess = remember { mutableStateOf(false) }
    // A blank category means no filter, so every product is listed.
    val productsInCategory = products.filter { selectedCategory.value.isBlank() || it.category == selectedCategory.value }

    Column(
        Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp).navigationBarsPadding(),
    ) {
        Text("Get a Quote", style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(12.dp))
        // After a successful request only the thank-you text and Close button show. return@Column
        // skips the whole form.
        if (isSuccess.value) {
            Text("Thank you! Our team will call you back shortly.", style = MaterialTheme.typography.bodyLarge)
            Spacer(Modifier.height(16.dp))
            Button(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) { Text("Close") }
            Spacer(Modifier.height(24.dp))
            return@Column
        }
        OutlinedTextField(
            value = name.value, onValueChange = { name.value = it }, label = { Text("Your name") },
            singleLine = true, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp),
        )
        // The "+91 " prefix is only displayed and never becomes part of phone.value.
        OutlinedTextField(
            value = phone.value,
            onValueChange = SetPhoneDigits(phone),
            label = { Text("Phone number") }, prefix = { Text("+91 ") }, singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp),
        )
        ExposedDropdownMenuBox(expanded = categoryExpanded.value, onExpandedChange = { categoryExpanded.value = it }) {
            OutlinedTextField(
                value = selectedCategory.value.ifBlank { "All categories" }, onValueChange = {}, readOnly = true,
                label = { Text("Category") },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = categoryExpanded.value) },
                modifier = Modifier.fillMaxWidth().menuAnchor(), shape = RoundedCornerShape(12.dp),
            )
            ExposedDropdownMenu(expanded = categoryExpanded.value, onDismissRequest = { categoryExpanded.value = false }) {
                // "All" is left out of the menu. Picking a different category clears the product
                // so it cannot belong to another category, while picking the same one keeps it.
                categories.filter { it != "All" }.forEach { c ->
                    DropdownMenuItem(text = { Text(c) }, onClick = {
                        if (c != selectedCategory.value) selectedProduct.value = ""
                        selectedCategory.value = c
                        categoryExpanded.value = false
                    })
                }
            }
        }
        ExposedDropdownMenuBox(expanded = productExpanded.value, onExpandedChange = { productExpanded.value = it }) {
            // The dropdown is invoked with the box's scope so it can apply menuAnchor to its
            // field.
            QuoteProductDropdown(selectedProduct, productExpanded, productsInCategory)(this)
        }
        OutlinedTextField(
            value = notes.value, onValueChange = UpdateQuoteNotes(notes),
            label = { Text("Notes (size, quantity, location)") }, minLines = 2,
            modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp),
        )
        if (errorMsg.value.isNotBlank()) {
            Text(errorMsg.value, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
        Spacer(Modifier.height(12.dp))
        // Submit needs a non-blank name, a phone value exactly 10 characters long and no request
        // already running.
        Button(
            onClick = SubmitCallbackRequest(
                scope, isLoading, errorMsg, name, phone, selectedProduct, notes, isSuccess,
            ),
            enabled = !isLoading.value && name.value.isNotBlank() && phone.value.length == 10,
            modifier = Modifier.fillMaxWidth().height(50.dp),
            colors = ButtonDefaults.buttonColors(containerColor = OrangePrimary),
        ) {
            // The spinner replaces the label while the request runs.
            if (isLoading.value) CircularProgressIndicator(Modifier.height(20.dp), strokeWidth = 2.dp)
            else Text("Request a Call Back")
        }
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * The product field is read-only, so any text edit is discarded.
 */
internal object IgnoreProductTextInput : (String) -> Unit {
    override fun invoke(value: String) = Unit
}

internal fun QuoteProductTrailingIcon(productExpanded: MutableState<Boolean>): @Composable () -> Unit =
    @OptIn(ExperimentalMaterial3Api::class) { ExposedDropdownMenuDefaults.TrailingIcon(expanded = productExpanded.value) }

internal class CloseQuoteProductMenu(private val productExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        productExpanded.value = false
    }
}

internal fun QuoteProductMenuItemText(product: SignProduct): @Composable () -> Unit = {
    Text(product.name)
}

/**
 * Stores the product's name, not its code, then closes the menu.
 */
internal class SelectQuoteProduct(
    private val product: SignProduct,
    private val selectedProduct: MutableState<String>,
    private val productExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        selectedProduct.value = product.name
        productExpanded.value = false
    }
}
