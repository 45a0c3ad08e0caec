/*
 * Shows sign installations as a two-column grid of cards, with filter tabs over it. GalleryScreen
 * collects the installation list from HomeViewModel and turns each entry into a GalleryItem,
 * taking the display category and icon from categoryLabel and categoryIcon. While that list is
 * empty it shows a fixed sample list instead. The filter tabs come from the categories in the
 * current items, and the selected tab, kept in local Compose state, narrows which items reach the
 * grid. GalleryCard draws each item and, when the item has a map link, opens that link in an
 * external app on tap.
 */
package com.draronex.customerapp.ui.screens

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.draronex.customerapp.ui.theme.NavyDark
import com.draronex.customerapp.ui.viewmodels.HomeViewModel

/**
 * Shown whenever the view model's list is empty. In order of first appearance its categories are
 * LED, 3D, Neon, ACP and Vinyl, so this list gives the tabs All plus those five.
 */
private val staticInstallations = listOf(
    GalleryItem("LED Channel Letters — Urban Threads", "Connaught Place, Delhi",  "⚡", "LED"),
    GalleryItem("3D Stainless Steel — Tech Corp",  "Whitefield, Bangalore",   "🔠", "3D"),
    GalleryItem("Neon Art — Brew & Beans Café",     "Bandra, Mumbai",          "💡", "Neon"),
    GalleryItem("ACP Cladding — Gold Towers",       "Nariman Point, Mumbai",   "🏢", "ACP"),
    GalleryItem("Backlit Sign — FitLife Gym",       "Sector 18, Noida",        "🌟", "LED"),
    GalleryItem("Vinyl Wrap — Fleet of 12 Vans",   "Gurgaon, Haryana",        "🎨", "Vinyl"),
    GalleryItem("Acrylic Reception — MNC HQ",      "Cyber City, Gurgaon",     "🔮", "3D"),
    GalleryItem("Fabric Standee — Expo 2025",      "Pragati Maidan, Delhi",   "🧵", "Vinyl"),
    GalleryItem("Digital Wall — Food Court",       "Phoenix Mall, Chennai",   "📺", "LED"),
    GalleryItem("Flex Hoarding — Event Banner",    "Juhu Beach, Mumbai",      "🖼️", "Vinyl"),
    GalleryItem("MS Cut-out Letters — Boutique",   "Hauz Khas, Delhi",        "🔠", "3D"),
    GalleryItem("LED Neon — Wedding Décor",        "5-Star Hotel, Jaipur",    "💡", "Neon")
)

/**
 * Matches case-insensitively, so "RETAIL" and "retail" both give "Retail". A null category or one
 * not listed here gives "Other", so tapping the Other tab gathers every unknown category at once.
 */
private fun categoryLabel(cat: String?) = when (cat?.lowercase()) {
    "corporate"  -> "Corporate"
    "retail"     -> "Retail"
    "healthcare" -> "Healthcare"
    "showroom"   -> "Showroom"
    "outdoor"    -> "Outdoor"
    else         -> "Other"
}

/**
 * Uses the same case-insensitive matching as categoryLabel. A null or unknown category falls back
 * to the pin icon, which keeps an item's icon in step with its tab label.
 */
private fun categoryIcon(cat: String?) = when (cat?.lowercase()) {
    "corporate"  -> "🏢"
    "retail"     -> "🛍️"
    "healthcare" -> "🏥"
    "showroom"   -> "⭐"
    "outdoor"    -> "🌳"
    else         -> "📍"
}

/**
 * The screen keeps only the chosen filter name as its own state. Items, tabs and the filtered
 * subset are all worked out again from the collected list on each recomposition, and onBack is
 * passed straight to the top bar's back button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GalleryScreen(
    onBack: () -> Unit,
    homeVm: HomeViewModel = viewModel()
) {
    // collectAsStateWithLifecycle only gathers new values while the lifecycle is at least started.
    // A change to the list recomposes the screen and rebuilds the items below.
    val installations by homeVm.installations.collectAsStateWithLifecycle()
    var selectedFilter by remember { mutableStateOf("All") }
    // A missing location becomes an empty string, and GalleryCard then leaves out its location
    // line. Each entry's mapUrl is passed through as it is.
    val items = if (installations.isNotEmpty()) {
        installations.map { featured ->
            GalleryItem(
                title    = featured.title,
                location = featured.location ?: "",
                emoji    = categoryIcon(featured.category),
                category = categoryLabel(featured.category),
                mapUrl   = featured.mapUrl
            )
        }
    } else {
        staticInstallations
    }
    // Keyed on items, so the tab list is rebuilt only when the item list changes. "All" always
    // comes first, and a category shared by several items gets one tab.
    val filterTabs = remember(items) {
        listOf("All") + items.map { it.category }.distinct()
    }

    // When the tabs change, for example when live data replaces the sample list, a filter such as
    // "LED" may no longer exist. Without this reset the grid would stay empty. Until the reset
    // takes effect, indexOf returns -1, and the coerceAtLeast(0) on the tab row turns that into 0
    // so the row highlights the first tab instead of getting a negative index.
    LaunchedEffect(filterTabs) {
        if (selectedFilter !in filterTabs) selectedFilter = "All"
    }

    // Compares the exact label strings. The chosen filter is always one of the tabs or "All", so a
    // category tab always matches at least one item.
    val filteredItems = if (selectedFilter == "All") items
    else items.filter { it.category == selectedFilter }

    // The zero contentWindowInsets stop Scaffold from adding system-bar padding of its own. The
    // padding passed to the content then covers only the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("Our Gallery", style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold))
                        Text("50+ Installations Across India", style = MaterialTheme.typography.labelSmall.copy(color = MaterialTheme.colorScheme.primary))
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface)
            )
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Filter tabs
            ScrollableTabRow(
                selectedTabIndex = filterTabs.indexOf(selectedFilter).coerceAtLeast(0),
                modifier = Modifier.fillMaxWidth(),
                containerColor = MaterialTheme.colorScheme.surface,
                edgePadding = 16.dp,
                tabs = {
                    filterTabs.forEach { tab ->
                        val isSelected = selectedFilter == tab
                        // Tapping a tab stores its label. That recomposes the screen, which reruns
                        // the filter and redraws the grid with the matching subset.
                        Tab(
                            selected = isSelected,
                            onClick = { selectedFilter = tab },
                            text = { Text(tab, style = MaterialTheme.typography.labelMedium.copy(
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                            )) }
                        )
                    }
                }
            )

            Spacer(Modifier.height(8.dp))

            // Grid
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Items carry no key, so the grid tracks each card by its position in
                // filteredItems. Each card gets its title, location, emoji and map link.
                items(filteredItems) { item ->
                    GalleryCard(item.title, item.location, item.emoji, item.mapUrl)
                }
            }
        }
    }
}

/**
 * Each card has a fixed height of 180dp, and a row of two cards splits the grid width. The whole
 * card becomes tappable only when mapUrl is neither null nor blank, so cards without a link do not
 * react to touch.
 */
@Composable
private fun GalleryCard(title: String, location: String, imageOrEmoji: String, mapUrl: String? = null) {
    val context = LocalContext.current
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(180.dp)
            .then(
                if (!mapUrl.isNullOrBlank()) Modifier.clickable {
                    // ACTION_VIEW lets the system pick an app that handles the parsed URI, for
                    // example a maps app for a maps link. This uses the context from the
                    // composition, not an application context.
                    try {
                        context.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(mapUrl))
                        )
                    } catch (_: ActivityNotFoundException) {
                        // No installed app opens this link: the card stays as it is
                    }
                } else Modifier
            ),
        shape = RoundedCornerShape(16.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            // A value starting with "http" is loaded as a remote image with Coil and cropped to
            // fill the card. Any other string, such as the category icons this screen passes, is
            // drawn as large centred text.
            if (imageOrEmoji.startsWith("http")) {
                AsyncImage(
                    model = imageOrEmoji,
                    contentDescription = title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                // The gradient uses the same colour at both ends, so this box fills the card with
                // a solid NavyDark background behind the icon.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Brush.verticalGradient(listOf(NavyDark, NavyDark))),
                    contentAlignment = Alignment.Center
                ) {
                    Text(text = imageOrEmoji, fontSize = 44.sp)
                }
            }
            // Gradient overlay
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(80.dp)
                    .align(Alignment.BottomCenter)
                    .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(0.75f))))
            )
            // The dark gradient box above covers the bottom 80dp of the card. It fades from
            // transparent to 75% black so this white text stays readable over bright images. The
            // column sits at the bottom-start corner with 10dp of padding.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(10.dp)
            ) {
                Text(
                    title,
                    style = MaterialTheme.typography.bodySmall.copy(color = Color.White, fontWeight = FontWeight.Bold),
                    maxLines = 2
                )
                // Blank locations, including the empty string produced when an installation has no
                // location, skip this line. Then only the title shows on the card.
                if (location.isNotBlank()) {
                    Text(
                        text = "📍 $location",
                        style = MaterialTheme.typography.labelSmall.copy(color = Color.White.copy(0.75f))
                    )
                }
            }
        }
    }
}
