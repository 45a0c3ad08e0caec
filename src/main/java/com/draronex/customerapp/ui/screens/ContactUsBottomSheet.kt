/*
 * Shows a contact form in a modal bottom sheet that opens fully expanded. ContactUsBottomSheet
 * owns the sheet state and builds a close action from a coroutine scope, that state and onDismiss.
 * ContactUsFormContent holds the field, loading, error and success states and hands them to
 * SubmitContactRequest, which the submit button runs. After success, the fields are replaced by a
 * thank-you message whose Close button uses the close action.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.draronex.customerapp.ui.theme.OrangePrimary

/** "Contact us": name, phone and message, sent as a call-back request (api/request-callback). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ContactUsBottomSheet(onDismiss: () -> Unit) {
    // skipPartiallyExpanded makes the sheet open at full height with no half-open stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()
    // Built once per composition of the sheet. Swiping or tapping outside calls onDismiss
    // directly, while the form's Close button goes through this action.
    val close = remember { HideSheetThenDismiss(scope, sheetState, onDismiss) }
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        ContactUsFormContent(close)
    }
}

@Composable
private fun ContactUsFormContent(onClose: () -> Unit) {
    // A separate scope tied to the form content, passed to SubmitContactRequest; it is cancelled
    // when this content leaves the composition.
    val scope = rememberCoroutineScope()
    // Plain remember, so typed text is kept only while this content stays in the composition.
    val name = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf("") }
    val isSuccess = remember { mutableStateOf(false) }

    Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp).navigationBarsPadding()) {
        Text("Contact Us", style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(12.dp))
        // On success, the early return ends the Column content after the thank-you message, so the
        // fields and the submit button are not drawn.
        if (isSuccess.value) {
            Text("Thank you! We will get back to you soon.", style = MaterialTheme.typography.bodyLarge)
            Spacer(Modifier.height(16.dp))
            Button(onClick = onClose, modifier = Modifier.fillMaxWidth()) { Text("Close") }
            Spacer(Modifier.height(24.dp))
            return@Column
        }
        OutlinedTextField(
            value = name.value, onValueChange = SetContactName(name),
            label = { Text("Your name") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
        )
        // The +91 prefix is for display only; SetPhoneDigits decides what ends up in phone.
        OutlinedTextField(
            value = phone.value, onValueChange = SetPhoneDigits(phone),
            label = { Text("Phone number") }, prefix = { Text("+91 ") }, singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp),
        )
        OutlinedTextField(
            value = message.value, onValueChange = SetContactMessage(message),
            label = { Text("Message") }, minLines = 3, modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
        )
        if (errorMsg.value.isNotBlank()) {
            Text(errorMsg.value, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
        Spacer(Modifier.height(12.dp))
        // Rebuilt on each recomposition from the same state holders, so the handler reads the
        // values current at click time. The button needs a non-blank name and message, exactly 10
        // characters of phone, and no request in flight.
        Button(
            onClick = SubmitContactRequest(
                scope, isLoading, errorMsg, name, phone, message, isSuccess,
            ),
            enabled = !isLoading.value && name.value.isNotBlank() && phone.value.length == 10 && message.value.isNotBlank(),
            modifier = Modifier.fillMaxWidth().height(50.dp),
            colors = ButtonDefaults.buttonColors(containerColor = OrangePrimary),
        ) {
            // ContactSubmitButtonContent returns a RowScope lambda, which is invoked here with the
            // button's row scope as its receiver.
            ContactSubmitButtonContent(isLoading)(this)
        }
        Spacer(Modifier.height(24.dp))
    }
}
