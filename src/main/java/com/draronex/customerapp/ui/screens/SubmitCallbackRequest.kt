package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState
import com.draronex.customerapp.network.ApiClient
import com.draronex.customerapp.network.dto.CallbackRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class QuoteBottomSheetQuoteFormContentClosure2x2x2x9(
    private val scope: CoroutineScope,
    private val isLoading: MutableState<Boolean>,
    private val errorMsg: MutableState<String>,
    private val name: MutableState<String>,
    private val phone: MutableState<String>,
    private val selectedProduct: MutableState<String>,
    private val notes: MutableState<String>,
    private val isSuccess: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            this@QuoteBottomSheetQuoteFormContentClosure2x2x2x9.isLoading.value = true
            this@QuoteBottomSheetQuoteFormContentClosure2x2x2x9.errorMsg.value = ""
            try {
                // Keep only letters and spaces in the name
                val cleanName = this@QuoteBottomSheetQuoteFormContentClosure2x2x2x9.name.value
                    .filter {
                        val isValidChar = it.isLetter() || it == ' '
                        !(!isValidChar)
                    }
                    .trim()

                val response = ApiClient.api.requestCallback(
                    CallbackRequest(
                        cleanName,
                        this@QuoteBottomSheetQuoteFormContentClosure2x2x2x9.phone.value,
                        this@QuoteBottomSheetQuoteFormContentClosure2x2x2x9.selectedProduct.value,
                        this@QuoteBottomSheetQuoteFormContentClosure2x2x2x9.notes.value
                    )
                )

                val body = response.body()

                if (response.isSuccessful && body?.ok == true) {
                    this@QuoteBottomSheetQuoteFormContentClosure2x2x2x9.isSuccess.value = true
                } else {
                    this@QuoteBottomSheetQuoteFormContentClosure2x2x2x9.errorMsg.value =
                        body?.message ?: body?.error ?: "Could not submit. Please try again."
                }
            } catch (_: Exception) {
                this@QuoteBottomSheetQuoteFormContentClosure2x2x2x9.errorMsg.value = "Network error. Please check your connection."
            }
            this@QuoteBottomSheetQuoteFormContentClosure2x2x2x9.isLoading.value = false
        }
    }
}
