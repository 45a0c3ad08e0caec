package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.draronex.customerapp.ui.theme.orangePrimary
import com.draronex.customerapp.ui.viewmodels.AuthState
import com.draronex.customerapp.ui.viewmodels.AuthViewModel

@Composable
fun SignupScreen(onBack: () -> Unit, onSignedUp: () -> Unit, authVm: AuthViewModel = viewModel()) {
    val name = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val showPassword = remember { mutableStateOf(false) }
    val state = authVm.state.collectAsStateWithLifecycle()

    LaunchedEffect(state.value) {
        if (state.value is AuthState.Success) {
            onSignedUp()
            authVm.resetState()
        }
    }

    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedBorderColor = orangePrimary, focusedLabelColor = orangePrimary, cursorColor = orangePrimary
    )
    val shape = RoundedCornerShape(14.dp)
    Scaffold(topBar = { AppPageHeader("Create Account", onBack) }, contentWindowInsets = WindowInsets(0, 0, 0, 0)) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).imePadding()
                .verticalScroll(rememberScrollState()).padding(horizontal = 24.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            OutlinedTextField(
                value = name.value, onValueChange = SetSignupName(name),
                modifier = Modifier.fillMaxWidth(), label = { Text("Full Name") },
                singleLine = true, shape = shape, colors = fieldColors
            )
            OutlinedTextField(
                value = phone.value, onValueChange = SetSignupPhone(phone),
                modifier = Modifier.fillMaxWidth(), label = { Text("Mobile Number") }, prefix = { Text("+91  ") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                singleLine = true, shape = shape, colors = fieldColors
            )
            OutlinedTextField(
                value = email.value, onValueChange = SetSignupEmail(email),
                modifier = Modifier.fillMaxWidth(), label = { Text("Email") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                singleLine = true, shape = shape, colors = fieldColors
            )
            OutlinedTextField(
                value = password.value, onValueChange = SetSignupPassword(password),
                modifier = Modifier.fillMaxWidth(), label = { Text("Password") },
                trailingIcon = { PasswordVisibilityToggle(showPassword)() },
                visualTransformation = if (showPassword.value) VisualTransformation.None else PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true, shape = shape, colors = fieldColors
            )
            (state.value as? AuthState.Error)?.let {
                Text(it.message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
            Button(
                onClick = SubmitSignup(authVm, name, email, phone, password),
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = shape,
                colors = ButtonDefaults.buttonColors(containerColor = orangePrimary),
                content = { SignupButtonContent(state)(this) }
            )
        }
    }
}
