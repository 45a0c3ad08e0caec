package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.draronex.customerapp.network.ApiClient
import com.draronex.customerapp.network.dto.CmsSetWallCodeRequest
import com.draronex.customerapp.ui.theme.errorRed
import com.draronex.customerapp.ui.theme.lightBackground
import com.draronex.customerapp.ui.theme.lightOnBackground
import com.draronex.customerapp.ui.theme.navyDark
import com.draronex.customerapp.ui.theme.orangePrimary
import com.draronex.customerapp.ui.theme.successGreen
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.Response

private fun errorOf(resp: Response<*>, fallback: String): String =
    runCatching { JSONObject(resp.errorBody()?.string().orEmpty()).optString("error", fallback) }.getOrDefault(fallback)

/** The LED screen of a location: look up or set its wall code, and switch the screen's input. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VideoWallScreen(onBack: () -> Unit) {
    val api = ApiClient.cmsApi
    val scope = rememberCoroutineScope()
    var locationId by rememberSaveable { mutableStateOf("") }
    var code by rememberSaveable { mutableStateOf("") }
    var note by remember { mutableStateOf<String?>(null) }
    var switchState by remember { mutableStateOf<SwitchInputState>(SwitchInputState.Idle) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("LED video wall", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "Back") }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = navyDark,
                    navigationIconContentColor = Color.White,
                    titleContentColor = Color.White,
                ),
            )
        },
        containerColor = lightBackground,
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Find your screen's wall code by its location, or set one, then switch the screen to the DraroNex player.", color = lightOnBackground)
            OutlinedTextField(
                value = locationId, onValueChange = { locationId = it }, label = { Text("Location ID") },
                singleLine = true, modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = code, onValueChange = { code = it }, label = { Text("Wall code") },
                singleLine = true, modifier = Modifier.fillMaxWidth(),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = {
                    scope.launch {
                        note = try {
                            val r = api.getWallCode(locationId.trim())
                            if (r.isSuccessful) {
                                code = r.body()?.code.orEmpty()
                                if (code.isBlank()) "No code is set for this location." else "Code found."
                            } else errorOf(r, "Look-up failed (${r.code()})")
                        } catch (e: Exception) { e.message ?: "Network error" }
                    }
                }, enabled = locationId.isNotBlank()) { Text("Look up code", color = orangePrimary) }
                OutlinedButton(onClick = {
                    scope.launch {
                        note = try {
                            val r = api.setWallCode(CmsSetWallCodeRequest(code.trim(), locationId.trim()))
                            if (r.isSuccessful) {
                                r.body()?.code?.takeIf { it.isNotBlank() }?.let { code = it }
                                "Code saved."
                            } else errorOf(r, "Could not set the code (${r.code()})")
                        } catch (e: Exception) { e.message ?: "Network error" }
                    }
                }, enabled = locationId.isNotBlank() && code.isNotBlank()) { Text("Set code", color = orangePrimary) }
            }
            note?.let { Text(it, style = MaterialTheme.typography.bodyMedium, color = lightOnBackground) }
            Button(
                onClick = {
                    switchState = SwitchInputState.Sending
                    scope.launch {
                        switchState = try {
                            val r = api.switchInput(code.trim())
                            val b = r.body()
                            if (r.isSuccessful && b?.ok == true) SwitchInputState.Success
                            else SwitchInputState.Error(b?.error ?: errorOf(r, "Switch failed (${r.code()})"))
                        } catch (e: Exception) { SwitchInputState.Error(e.message ?: "Network error") }
                    }
                },
                enabled = code.isNotBlank() && switchState != SwitchInputState.Sending,
                modifier = Modifier.fillMaxWidth().height(50.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = orangePrimary),
            ) {
                if (switchState == SwitchInputState.Sending) CircularProgressIndicator(color = Color.White, strokeWidth = 2.dp, modifier = Modifier.size(20.dp))
                else Text("Switch input", color = Color.White, fontWeight = FontWeight.Bold)
            }
            when (val st = switchState) {
                SwitchInputState.Success -> Text("The screen is switching its input.", color = successGreen)
                is SwitchInputState.Error -> Text(st.message, color = errorRed)
                else -> Unit
            }
        }
    }
}
