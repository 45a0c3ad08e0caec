package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.draronex.customerapp.ui.theme.LightBackground
import com.draronex.customerapp.ui.theme.NavyDark
import com.draronex.customerapp.ui.theme.OrangeDark
import com.draronex.customerapp.ui.theme.OrangePrimary
import com.draronex.customerapp.ui.viewmodels.CartViewModel
import com.draronex.customerapp.ui.viewmodels.HomeViewModel
import com.draronex.customerapp.ui.viewmodels.ProductsViewModel
import com.draronex.customerapp.utils.SessionManager
import kotlinx.coroutines.delay

/**
 * List order is carousel order. The last field is the destination string handed to onBannerClick,
 * so each value must be one the click handler recognises.
 */
internal val adBanners = listOf(
    AdBanner("LIMITED OFFER", "Unlock your quote coupon", "Got a quote? Check your discount before it expires.",
        "Check offer", listOf(OrangePrimary, OrangeDark), "coupon"),
    AdBanner("NEW", "Design your sign in minutes", "Try layouts, colours and fonts in the Design Studio.",
        "Open studio", listOf(NavyDark, Color(0xFF1C2B3A)), "studio"),
    AdBanner("SHOP", "LED, acrylic and neon boards", "Browse the catalogue and order online.",
        "Browse", listOf(Color(0xFF2E7D32), Color(0xFF1B5E20)), "products"),
    AdBanner("OUR WORK", "Signs we have installed", "See installations across India.",
        "View gallery", listOf(Color(0xFF4A148C), Color(0xFF311B92)), "gallery"),
)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    onNavigateToProducts: () -> Unit,
    onNavigateToProductDetail: (String) -> Unit,
    onNavigateToCart: () -> Unit,
    onNavigateToGallery: () -> Unit,
    onNavigateToCoupon: () -> Unit,
    onNavigateToWallet: () -> Unit,
    onNavigateToDesignStudio: () -> Unit,
    onNavigateToStandeeBuilder: () -> Unit,
    onShowQuoteSheet: () -> Unit,
    homeViewModel: HomeViewModel,
    cartViewModel: CartViewModel,
    productsViewModel: ProductsViewModel,
) {
    val categories by homeViewModel.categories.collectAsStateWithLifecycle()
    val products by productsViewModel.products.collectAsStateWithLifecycle()
    val cartItems by cartViewModel.items.collectAsStateWithLifecycle()
    // The badge counts units, not lines: two lines with quantities 3 and 1 give 4.
    val cartCount = cartItems.sumOf { it.quantity }

    Scaffold(
        containerColor = LightBackground,
        topBar = {
            TopAppBar(
                title = { Text("DraroNex", fontWeight = FontWeight.Black, color = OrangePrimary) },
                actions = {
                    HomeTopBarActions(
                        onNavigateToWallet, SessionManager.walletBalance, cartCount, onNavigateToCart,
                    )(this)
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White),
            )
        },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(bottom = 24.dp)) {
            // The carousel and quick actions always come first, even when categories and products
            // are empty.
            item {
                AdBannerCarouselItem(
                    onNavigateToCoupon, onNavigateToProducts, onNavigateToDesignStudio, onNavigateToGallery,
                )(this)
            }
            item {
                QuickActionsItem(
                    onShowQuoteSheet, onNavigateToDesignStudio, onNavigateToStandeeBuilder, onNavigateToProducts,
                )(this)
            }
            // Each section and its title appear only when there is data, so no empty heading is
            // shown.
            if (categories.isNotEmpty()) {
                item { HomeSectionTitle("Categories") }
                // Keyed by id. Ids must be unique within categories, or LazyColumn throws.
                items(categories, key = { it.id }) { block ->
                    Card(
                        onClick = onNavigateToProducts,
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White),
                    ) {
                        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            // A null or blank image skips both the image and its spacer, so the
                            // text starts at the card's padding.
                            if (!block.imageSrc.isNullOrBlank()) {
                                AsyncImage(
                                    model = block.imageSrc,
                                    contentDescription = block.title,
                                    contentScale = ContentScale.Crop,
                                    modifier = Modifier.size(56.dp).background(LightBackground, RoundedCornerShape(8.dp)),
                                )
                                Spacer(Modifier.width(12.dp))
                            }
                            Column(Modifier.weight(1f)) {
                                Text(block.title, fontWeight = FontWeight.Bold, color = NavyDark)
                                block.description?.let {
                                    Text(it, style = MaterialTheme.typography.bodySmall, color = Color(0xFF6B7280))
                                }
                            }
                            block.label?.let {
                                Text(it, color = OrangePrimary, style = MaterialTheme.typography.labelMedium)
                            }
                        }
                    }
                }
            }
            if (products.isNotEmpty()) {
                item { HomeSectionTitle("Popular products") }
                item {
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Keyed by itemCode, which must be unique among products.
                        items(products, key = { it.itemCode }) { p ->
                            Card(
                                onClick = { onNavigateToProductDetail(p.itemCode) },
                                modifier = Modifier.width(150.dp),
                                colors = CardDefaults.cardColors(containerColor = Color.White),
                            ) {
                                Column(Modifier.padding(12.dp)) {
                                    Text(p.emoji, fontSize = 32.sp)
                                    Text(p.name, fontWeight = FontWeight.SemiBold, color = NavyDark, maxLines = 2)
                                    Text(
                                        "₹${"%,.0f".format(p.minPrice)} – ₹${"%,.0f".format(p.maxPrice)}",
                                        style = MaterialTheme.typography.bodySmall, color = OrangePrimary,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun HomeSectionTitle(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.titleMedium,
        color = NavyDark,
        modifier = Modifier.padding(start = 16.dp, top = 8.dp, bottom = 8.dp),
    )
}

/** Banners that page by themselves every few seconds; a tap opens the banner's destination. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun AdBannerCarousel(banners: List<AdBanner>, onBannerClick: (String) -> Unit) {
    // The page count is supplied as a lambda, so the pager reads banners.size when it needs it.
    val pagerState = rememberPagerState { banners.size }
    // Keyed on pagerState, so the loop starts once and is cancelled when the carousel leaves
    // composition. The delay is in milliseconds, so pages advance every 4 seconds.
    LaunchedEffect(pagerState) {
        while (true) {
            delay(4_000)
            // The modulo wraps the last page to the first: with 4 banners, page 3 goes to 0. The
            // scroll animation suspends, so the next 4-second wait starts only after it ends.
            pagerState.animateScrollToPage((pagerState.currentPage + 1) % banners.size)
        }
    }
    HorizontalPager(
        state = pagerState,
        contentPadding = PaddingValues(horizontal = 16.dp),
        pageSpacing = 10.dp,
        modifier = Modifier.padding(top = 12.dp),
    ) { page ->
        val banner = banners[page]
        Column(
            Modifier
                .fillMaxWidth()
                .height(150.dp)
                .background(Brush.horizontalGradient(banner.background), RoundedCornerShape(16.dp))
                .clickable { onBannerClick(banner.destination) }
                .padding(16.dp),
        ) {
            Text(banner.tag, color = Color.White.copy(alpha = 0.8f), style = MaterialTheme.typography.labelSmall)
            Text(banner.headline, color = Color.White, style = MaterialTheme.typography.titleLarge)
            Text(banner.subtext, color = Color.White.copy(alpha = 0.85f), style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.weight(1f))
            Text(banner.ctaLabel, color = Color.White, fontWeight = FontWeight.Bold)
        }
    }
    Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.Center) {
        // There is one dot per banner. The current page's dot is larger and orange and follows
        // currentPage as the pager moves.
        repeat(banners.size) { i ->
            Box(
                Modifier
                    .padding(horizontal = 3.dp)
                    .size(if (i == pagerState.currentPage) 8.dp else 6.dp)
                    .background(if (i == pagerState.currentPage) OrangePrimary else Color(0xFFD1D5DB), CircleShape),
            )
        }
    }
}

@Composable
internal fun QuickAction(label: String, icon: ImageVector, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Card(onClick = onClick, modifier = modifier, colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Column(
            Modifier.fillMaxWidth().padding(vertical = 12.dp, horizontal = 4.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(icon, contentDescription = null, tint = OrangePrimary)
            Spacer(Modifier.height(6.dp))
            Text(label, style = MaterialTheme.typography.labelSmall, textAlign = TextAlign.Center, color = NavyDark)
        }
    }
}

/**
 * Returns the chip's content instead of drawing it, so the caller chooses the container. The
 * amount is shown in whole rupees, e.g. 1500.4 gives "1,500".
 */
internal fun walletChipContent(walletBalance: Double): @Composable () -> Unit = {
    Row(Modifier.padding(horizontal = 10.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Outlined.AccountBalanceWallet, null, Modifier.size(16.dp), tint = Color(0xFF9A6B00))
        Spacer(Modifier.width(4.dp))
        Text("₹${"%,.0f".format(walletBalance)}", color = Color(0xFF9A6B00), fontWeight = FontWeight.Bold, fontSize = 13.sp)
    }
}

/**
 * Shows the raw count, with no upper cap.
 */
internal fun cartBadgeContent(cartCount: Int): @Composable RowScope.() -> Unit = {
    Text(cartCount.toString())
}
