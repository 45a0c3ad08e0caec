/*
 * Builds the profile tab as one scrolling list whose rows depend on whether SessionManager reports
 * a logged-in user. Signed-in users see an initial-letter avatar and referral, order, service,
 * support and logout rows, while guests see a login button and a shorter service list. Two effects
 * run when the screen enters composition: one asks authVm to refresh the profile and copies the
 * refreshed values from SessionManager into local state, the other fetches the latest app release
 * and keeps it only when isNewerVersion accepts it. A kept release makes an animated update card
 * appear at the bottom, and its download button drives a local downloading flag through
 * downloadAndInstallApk callbacks.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessibilityNew
import androidx.compose.material.icons.filled.Article
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.ContactPhone
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Policy
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.ReportProblem
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.draronex.customerapp.network.dto.AppRelease
import com.draronex.customerapp.ui.theme.orangePrimary
import com.draronex.customerapp.ui.viewmodels.AuthViewModel
import com.draronex.customerapp.utils.SessionManager

import kotlinx.coroutines.launch

/**
 * Only the login, orders and quote callbacks and authVm must be supplied. Every other navigation
 * callback defaults to a no-op, so a caller that omits one gets a row that does nothing when
 * tapped.
 */
@Composable
fun ProfileScreen(
    onNavigateToLogin: () -> Unit,
    onNavigateToOrders: () -> Unit,
    onNavigateToQuote: () -> Unit,
    onNavigateToStandee: () -> Unit = {},
    onNavigateToDefectSystem: () -> Unit = {},
    onNavigateToReferEarn: () -> Unit = {},
    onNavigateToAppointment: () -> Unit = {},
    onNavigateToVideoWall: () -> Unit = {},
    onNavigateToCmsHub: () -> Unit = {},
    onNavigateToAbout: () -> Unit = {},
    onNavigateToContactUs: () -> Unit = {},
    onNavigateToPrivacyPolicy: () -> Unit = {},
    authVm: AuthViewModel
) {
    // Read on each recomposition rather than held in remembered state, so the branch rendered
    // below follows whatever SessionManager reports at that moment.
    val isLoggedIn = SessionManager.isLoggedIn
    // Seeded from SessionManager on first composition. After that, remember keeps these values and
    // they change only through the refresh callback below, so later SessionManager changes reach
    // the screen only that way.
    var userName by remember { mutableStateOf(SessionManager.userName) }
    var userPhone by remember { mutableStateOf(SessionManager.userPhone) }
    var userEmail by remember { mutableStateOf(SessionManager.userEmail) }

    // Refresh profile from API on screen open
    LaunchedEffect(Unit) {
        // The callback copies fields back from SessionManager rather than taking a return value,
        // so it sees new data only if refreshProfile has stored it there before invoking the
        // callback. Assigning these state vars recomposes the avatar text.
        authVm.refreshProfile {
            userName = SessionManager.userName
            userPhone = SessionManager.userPhone
            userEmail = SessionManager.userEmail
        }
    }

    // ── App Update ───────────────────────────────────────────────────────────
    var latestRelease  by remember { mutableStateOf<AppRelease?>(null) }
    // Becomes true when the download button is tapped and is reset by either onDone or onError. It
    // is passed to AppUpdateCard as isDownloading.
    var apkDownloading by remember { mutableStateOf(false) }
    val context = androidx.compose.ui.platform.LocalContext.current
    // This scope is tied to this composition, so the coroutine launched for a download is
    // cancelled if the screen leaves composition.
    val scope   = androidx.compose.runtime.rememberCoroutineScope()

    // Keyed on Unit, so the version check runs once each time the screen enters composition and
    // not on recomposition. Any exception, such as a network failure, is swallowed and leaves
    // latestRelease null, which keeps the update card hidden.
    LaunchedEffect(Unit) {
        try {
            val resp = com.draronex.customerapp.network.ApiClient.api.getAppVersion()
            val rel  = resp.body()?.release
            // All three conditions must hold: a successful HTTP response, a non-null release in
            // the body, and isNewerVersion returning true for that release's version against this
            // build's VERSION_NAME. Otherwise latestRelease stays null.
            if (resp.isSuccessful && rel != null
                && isNewerVersion(rel.version, com.draronex.customerapp.BuildConfig.VERSION_NAME)) {
                latestRelease = rel
            }
        } catch (_: Exception) {}
    }

    // Zero content insets stop the Scaffold from adding system-bar space to the inner padding, so
    // padding reflects only the top bar.
    Scaffold(topBar = { AppPageHeader(title = "Profile") }, contentWindowInsets = WindowInsets(0,0,0,0)) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(bottom = 24.dp)
        ) {
            // The two branches build different item sets. The App Info rows and the update item
            // after the if-else are appended in both cases.
            if (isLoggedIn) {
                // ── Avatar ──────────────────────────────────────────────────
                item {
                    // The avatar, name and phone form a single list item, so they scroll together
                    // as one block.
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 28.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Box(
                            modifier = Modifier
                                .size(80.dp)
                                .clip(CircleShape)
                                .background(orangePrimary),
                            contentAlignment = Alignment.Center
                        ) {
                            // Shows the first character of the name in upper case, e.g. "xyz"
                            // gives "X". An empty name has no first character, so firstOrNull
                            // yields null and the fallback "U" is shown.
                            Text(
                                text = userName.firstOrNull()?.uppercase() ?: "U",
                                style = MaterialTheme.typography.headlineLarge.copy(
                                    color = MaterialTheme.colorScheme.onPrimary,
                                    fontWeight = FontWeight.Bold
                                )
                            )
                        }
                        Spacer(Modifier.height(12.dp))
                        Text(userName, style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold), textAlign = TextAlign.Center)
                        Spacer(Modifier.height(4.dp))
                        // The phone is drawn at 60% of the onSurface colour so it reads as
                        // secondary to the bold name above.
                        Text(userPhone, style = MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)))
                    }
                }

                // ── Section 1: Refer & Earn ──────────────────────────────────
                item { SectionLabel("Refer & Earn") }
                item {
                    ProfileMenuItem(icon = Icons.Default.CardGiftcard, label = "Refer & Earn", onClick = onNavigateToReferEarn)
                }

                // ── Section 2: Orders & Quotes ───────────────────────────────
                item { SectionLabel("Orders & Quotes") }
                item {
                    ProfileMenuItem(icon = Icons.Default.ReceiptLong, label = "My Orders", onClick = onNavigateToOrders)
                }
                item {
                    ProfileMenuItem(icon = Icons.Default.Article, label = "My Quotes", onClick = onNavigateToQuote)
                }

                // ── Section 3: Services ──────────────────────────────────────
                item { SectionLabel("Services") }
                item {
                    ProfileMenuItem(icon = Icons.Default.CalendarMonth, label = "My Appointments", onClick = onNavigateToAppointment)
                }
                item {
                    ProfileMenuItem(icon = Icons.Default.LiveTv, label = "Create LED Video", onClick = onNavigateToVideoWall)
                }
                item {
                    ProfileMenuItem(
                        icon = Icons.Default.AccessibilityNew,
                        label = "Create Standee",
                        onClick = onNavigateToCmsHub,
                    )
                }
                item {
                    ProfileMenuItem(icon = Icons.Default.List, label = "My Standee Orders", onClick = onNavigateToStandee)
                }

                // ── Section 4: Support ───────────────────────────────────────
                item { SectionLabel("Support") }
                item {
                    ProfileMenuItem(
                        icon = Icons.Default.ReportProblem,
                        label = "Product Defect System",
                        onClick = onNavigateToDefectSystem
                    )
                }

                // ── Section 5: Account ───────────────────────────────────────
                item { SectionLabel("Account") }
                item {
                    // Navigation to login happens inside logout's callback, so the screen changes
                    // only when authVm invokes it, not at the moment of the tap.
                    ProfileMenuItem(icon = Icons.Default.Logout, label = "Logout", isDanger = true, onClick = {
                        authVm.logout { onNavigateToLogin() }
                    })
                }

            } else {
                // In the guest header, a person icon on the surface colour replaces the
                // initial-letter avatar. The login button uses the same onNavigateToLogin callback
                // that logout uses.
                item {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 28.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Box(
                            modifier = Modifier
                                .size(80.dp)
                                .clip(CircleShape)
                                .background(MaterialTheme.colorScheme.surface),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(Icons.Default.Person, null, Modifier.size(40.dp), orangePrimary)
                        }
                        Spacer(Modifier.height(12.dp))
                        Text("Guest User", style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold))
                        Spacer(Modifier.height(16.dp))
                        OrangeButton("Login / Register →", onClick = onNavigateToLogin, modifier = Modifier.padding(horizontal = 40.dp))
                    }
                }

                // Guests get only service and defect rows; the referral, orders, quotes and logout
                // rows exist only in the logged-in branch. These service rows also appear in a
                // different order from the logged-in list.
                item { SectionLabel("Services") }
                item { ProfileMenuItem(icon = Icons.Default.AccessibilityNew, label = "Create Standee", onClick = onNavigateToCmsHub) }
                item { ProfileMenuItem(icon = Icons.Default.List, label = "My Standee Orders", onClick = onNavigateToStandee) }
                item { ProfileMenuItem(icon = Icons.Default.CalendarMonth, label = "My Appointments", onClick = onNavigateToAppointment) }
                item { ProfileMenuItem(icon = Icons.Default.LiveTv, label = "Create LED Video", onClick = onNavigateToVideoWall) }
                item { ProfileMenuItem(icon = Icons.Default.ReportProblem, label = "Product Defect System", onClick = onNavigateToDefectSystem) }
            }

            // ── App Info section (always visible, logged in or out) ──────────
            item { SectionLabel("App Info") }
            item { ProfileMenuItem(icon = Icons.Default.Info,        label = "About Us",           onClick = onNavigateToAbout) }
            item { ProfileMenuItem(icon = Icons.Default.ContactPhone, label = "Contact Us",        onClick = onNavigateToContactUs) }
            item { ProfileMenuItem(icon = Icons.Default.Policy,      label = "Privacy Policy",     onClick = onNavigateToPrivacyPolicy) }

            // ── App Update — animates in when update found ────────────────────
            item {
                // The AnimatedVisibility item is always part of the list, even with no release.
                // When the fetch sets latestRelease, the card expands in place instead of a new
                // item being inserted.
                val hasUpdate = latestRelease != null
                AnimatedVisibility(
                    visible = hasUpdate,
                    enter = expandVertically(animationSpec = tween(350, easing = EaseOutCubic)) + fadeIn(tween(300)),
                    exit  = shrinkVertically(animationSpec = tween(300)) + fadeOut(tween(200))
                ) {
                    // latestRelease is a delegated var, which Kotlin cannot smart-cast. let binds
                    // a non-null rel for use inside the card and the download lambda.
                    latestRelease?.let { rel ->
                        Box(modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp)) {
                            AppUpdateCard(
                                release     = rel,
                                isDownloading = apkDownloading,
                                currentVersion = com.draronex.customerapp.BuildConfig.VERSION_NAME,
                                onDownload  = {
                                    scope.launch {
                                        // The flag is set before the download call so the card
                                        // reflects the busy state at once. Both onDone and onError
                                        // clear it, and onError also shows the message as a long
                                        // Toast.
                                        apkDownloading = true
                                        // The file name embeds the release version, e.g. version
                                        // 2.1.0 gives DraroNex-2.1.0.apk.
                                        downloadAndInstallApk(
                                            context  = context,
                                            apkUrl   = rel.downloadUrl.orEmpty(),
                                            fileName = "DraroNex-${rel.version}.apk",
                                            onDone   = { apkDownloading = false },
                                            onError  = { msg ->
                                                apkDownloading = false
                                                android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_LONG).show()
                                            }
                                        )
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one tappable row with a leading icon, the label in the middle and a chevron at the end,
 * followed by an inset divider. isDanger switches the icon, label and chevron to the theme's error
 * colour.
 */
@Composable
private fun ProfileMenuItem(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    isDanger: Boolean = false
) {
    // contentColor applies to the label and chevron only. The icon tint is chosen separately, so
    // normal rows get orangePrimary icons while their text stays onSurface.
    val contentColor = if (isDanger) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
    // clickable comes before padding in the modifier chain, so the touch target includes the 20dp
    // horizontal and 14dp vertical padding around the content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label doubles as the icon's content description, while the chevron passes null
        // because it is decorative.
        Icon(icon, label, Modifier.size(22.dp), tint = if (isDanger) MaterialTheme.colorScheme.error else orangePrimary)
        Spacer(Modifier.width(16.dp))
        // weight(1f) gives the label all leftover width, which pushes the chevron to the end of
        // the row.
        Text(label, style = MaterialTheme.typography.bodyLarge.copy(color = contentColor, fontWeight = FontWeight.Medium), modifier = Modifier.weight(1f))
        Icon(Icons.Default.ChevronRight, null, Modifier.size(20.dp), tint = contentColor.copy(alpha = 0.4f))
    }
    // Emitted after the Row in the same composable, so each menu item draws its own divider
    // beneath it. The 20dp inset on both sides lines the divider up with the row padding.
    Divider(modifier = Modifier.padding(horizontal = 20.dp), thickness = 0.5.dp, color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))
}
