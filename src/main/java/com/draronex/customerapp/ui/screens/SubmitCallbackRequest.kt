/*
 * Sends a callback request built from the form's shared states in a new coroutine. It sets a
 * loading flag around the call and reports either success or an error message through the other
 * states. Each call starts its own coroutine.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState
import com.draronex.customerapp.network.ApiClient
import com.draronex.customerapp.network.dto.CallbackRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SubmitCallbackRequest(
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
            isLoading.value = true
            errorMsg.value = ""
            try {
                // Keep only letters and spaces in the name
                val cleanName = name.value
                    .filter { it.isLetter() || it == ' ' }
                    .trim()

                val response = ApiClient.api.requestCallback(
                    CallbackRequest(
                        cleanName,
                        phone.value,
                        selectedProduct.value,
                        notes.value
                    )
                )

                val body = response.body()

                // Success needs both an HTTP success status and a body whose ok is true; a 2xx
                // reply with no body, or with ok false, goes to the error branch.
                if (response.isSuccessful && body?.ok == true) {
                    isSuccess.value = true
                } else {
                    errorMsg.value =
                        body?.message ?: body?.error ?: "Could not submit. Please try again."
                }
            } catch (_: Exception) {
                errorMsg.value = "Network error. Please check your connection."
            }
            // This runs after both the normal path and the caught path, so the spinner is cleared
            // whichever way the request ends.
            isLoading.value = false
        }
    }
}
