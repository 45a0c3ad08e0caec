/*
 * Collects identity details for a CMS sign-up and submits them through CmsAuthViewModel. Name and
 * address survive recreation through rememberSaveable, while the three image URIs are held with
 * plain remember. The screen observes the view model's signup state: Error shows its message,
 * Loading disables the button and shows a spinner, and Success resets the state and calls onDone.
 * Each KycImagePicker opens the system content picker filtered to images and reports the chosen
 * URI back through its callback.
 */
package com.draronex.customerapp.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.draronex.customerapp.ui.theme.errorRed
import com.draronex.customerapp.ui.theme.lightBackground
import com.draronex.customerapp.ui.theme.lightOnBackground
import com.draronex.customerapp.ui.theme.lightSurfaceVar
import com.draronex.customerapp.ui.theme.navyDark
import com.draronex.customerapp.ui.theme.orangePrimary
import com.draronex.customerapp.ui.viewmodels.CmsAuthViewModel
import com.draronex.customerapp.ui.viewmodels.CmsSignupState

/** KYC sign-up for a new CMS account of [role]: name, address, Aadhaar, PAN and own photo. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CmsSignupScreen(
    role: String,
    vm: CmsAuthViewModel,
    onDone: (role: String) -> Unit,
    onBack: () -> Unit,
) {
    // Captured during composition so that the click handler can pass it to signupCustomer.
    val context = LocalContext.current
    val signup by vm.signup.collectAsState()
    // prefillName is read only when the saveable state is first created; later changes to it do
    // not reach the field, and a saved value wins on recreation.
    var name by rememberSaveable { mutableStateOf(vm.prefillName.value) }
    var address by rememberSaveable { mutableStateOf("") }
    // Plain remember, so the picked images are not saved across activity recreation and must be
    // picked again.
    var aadhaar by remember { mutableStateOf<Uri?>(null) }
    var pan by remember { mutableStateOf<Uri?>(null) }
    var photo by remember { mutableStateOf<Uri?>(null) }

    // Keyed on signup, so this runs on every state change and acts only on Success.
    LaunchedEffect(signup) {
        val s = signup
        if (s is CmsSignupState.Success) {
            // The state is reset before leaving, so the same Success is not acted on again by a
            // later composition.
            vm.resetSignup()
            // Navigates with the role carried by the success state, not the screen's role
            // parameter.
            onDone(s.role)
        }
    }

    // Only the role string "owner" gets its own title; every other role shows "Sign-up".
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (role == "owner") "Owner sign-up" else "Sign-up", fontWeight = FontWeight.Bold) },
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
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The body is a scrolling column, so the form stays reachable on small screens or with
            // the keyboard open.
            Text("Verify your identity to use video walls.", color = lightOnBackground)
            OutlinedTextField(
                value = name, onValueChange = { name = it }, label = { Text("Full name") },
                singleLine = true, modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = address, onValueChange = { address = it }, label = { Text("Address") },
                minLines = 2, modifier = Modifier.fillMaxWidth(),
            )
            // Each picker writes its URI into its own state. Picking again replaces the URI, and
            // backing out of the picker leaves it unchanged.
            KycImagePicker("Aadhaar card", aadhaar) { aadhaar = it }
            KycImagePicker("PAN card", pan) { pan = it }
            KycImagePicker("Your photo", photo) { photo = it }

            // Copied to a local val so the smart casts to Error and Loading work on the delegated
            // property.
            val s = signup
            if (s is CmsSignupState.Error) Text(s.message, color = errorRed, style = MaterialTheme.typography.bodyMedium)
            val loading = s is CmsSignupState.Loading
            // enabled requires all three images as well as a non-blank name and address, where a
            // blank is empty or whitespace-only text. The !! in onClick therefore runs only once
            // every URI is set, and the button stays disabled while Loading.
            Button(
                onClick = { vm.signupCustomer(context, name, address, aadhaar!!, pan!!, photo!!, role) },
                enabled = !loading && name.isNotBlank() && address.isNotBlank() &&
                    aadhaar != null && pan != null && photo != null,
                modifier = Modifier.fillMaxWidth().height(50.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = orangePrimary),
            ) {
                // The spinner replaces the label while loading; the button is also disabled then,
                // so a second submit cannot start.
                if (loading) CircularProgressIndicator(color = Color.White, strokeWidth = 2.dp, modifier = Modifier.size(20.dp))
                else Text("Submit", color = Color.White, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/** One image from the gallery, shown as a thumbnail; tapping picks another. */
@Composable
private fun KycImagePicker(label: String, uri: Uri?, onPick: (Uri) -> Unit) {
    // GetContent returns null when the user backs out, so onPick runs only for a real choice. Each
    // picker call site gets its own launcher.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { it?.let(onPick) }
    // The whole row is the tap target and launches the picker filtered to image MIME types.
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(lightSurfaceVar)
            .clickable { picker.launch("image/*") }.padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Shows the picked image cropped to fill the 64 dp square, or an add-photo icon until
        // something is picked.
        Box(Modifier.size(64.dp).clip(RoundedCornerShape(8.dp)).background(Color.White), contentAlignment = Alignment.Center) {
            if (uri != null) AsyncImage(model = uri, contentDescription = label, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
            else Icon(Icons.Filled.AddPhotoAlternate, contentDescription = null, tint = orangePrimary)
        }
        Spacer(Modifier.width(12.dp))
        Column {
            Text(label, fontWeight = FontWeight.SemiBold, color = lightOnBackground)
            // The hint switches between choosing and changing depending on whether a URI is set.
            Text(if (uri == null) "Tap to choose an image" else "Tap to change", style = MaterialTheme.typography.bodySmall, color = lightOnBackground.copy(alpha = 0.6f))
        }
    }
}
