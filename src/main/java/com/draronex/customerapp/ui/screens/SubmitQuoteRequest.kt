/*
 * Sends a quote request built from the form's state holders and reports the outcome through shared
 * flags. Each call launches a coroutine in the given scope. That coroutine sets loading, clears
 * the old error, calls the API, then sets either the success flag or an error message before
 * clearing loading.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState
import com.draronex.customerapp.network.ApiClient
import com.draronex.customerapp.network.dto.QuoteRequest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SubmitQuoteRequest(
    private val scope: CoroutineScope,
    private val isLoading: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val name: MutableState<String>,
    private val phone: MutableState<String>,
    private val email: MutableState<String>,
    private val selectedType: MutableState<String>,
    private val message: MutableState<String>,
    private val size: MutableState<String>,
    private val isSuccess: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            isLoading.value = true
            // Clearing the old error first stops a retry from showing the previous failure while
            // it runs.
            error.value = ""
            try {
                val resp = ApiClient.api.submitQuote(
                    QuoteRequest(
                        name.value,
                        // Phone numbers are sent with the India country code.
                        "+91" + phone.value,
                        email.value.ifBlank { null },
                        selectedType.value,
                        message.value.ifBlank { null },
                        size.value.ifBlank { null }
                    )
                )
                // Success needs both a successful response status and ok == true in the body; a
                // null body or ok false falls to the error branch.
                if (resp.isSuccessful && resp.body()?.ok == true) {
                    isSuccess.value = true
                } else {
                    // Uses the server's error text if the body has one; otherwise it shows the
                    // generic message.
                    error.value = resp.body()?.error ?: "Could not submit. Please try again."
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error.value = "Network error. Please check your connection."
            }
            // Runs after both the success and failure paths, but not after cancellation, because
            // the rethrow skips it.
            isLoading.value = false
        }
    }
}
