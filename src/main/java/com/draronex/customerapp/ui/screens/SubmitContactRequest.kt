package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState
import com.draronex.customerapp.network.ApiClient
import com.draronex.customerapp.network.dto.CallbackRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Contact form sent through the callback endpoint. The product field is always an empty string.
 */
class SubmitContactRequest(
    private val scope: CoroutineScope,
    private val isLoadingState: MutableState<Boolean>,
    private val errorMsgState: MutableState<String>,
    private val nameState: MutableState<String>,
    private val phoneState: MutableState<String>,
    private val messageState: MutableState<String>,
    private val isSuccessState: MutableState<Boolean>
) : Function0<Unit> {

    override fun invoke() {
        scope.launch {
            isLoadingState.value = true
            errorMsgState.value = ""
            try {
                val response = ApiClient.api.requestCallback(
                    CallbackRequest(
                        // Only letters and spaces are sent as the name
                        nameState.value.filter { ch -> ch.isLetter() || ch == ' ' }.trim(),
                        phoneState.value,
                        "",
                        messageState.value
                    )
                )
                val body = response.body()
                // Success needs both an HTTP success and a non-null body with ok set.
                if (response.isSuccessful && body != null && body.ok) {
                    isSuccessState.value = true
                } else {
                    // The message is preferred over the error, with a generic fallback when the
                    // body has neither.
                    errorMsgState.value = body?.message ?: body?.error ?: "Could not submit. Please try again."
                }
            } catch (e: Exception) {
                errorMsgState.value = "Network error. Please check your connection."
            }
            isLoadingState.value = false
        }
    }
}
