/*
 * Shows the ad banner carousel as a LazyColumn item. invoke hands the carousel a click handler
 * that turns a banner's destination key into one of the four navigation callbacks held in fields.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** Ad banner carousel LazyColumn item. */
internal class AdBannerCarouselItem(
    private val onNavigateToCoupon: () -> Unit,
    private val onNavigateToProducts: () -> Unit,
    private val onNavigateToDesignStudio: () -> Unit,
    private val onNavigateToGallery: () -> Unit
) {

    /**
     * The handler is remembered with the four callbacks as keys, so it is rebuilt only when one of
     * them changes. A key of "quote" also opens the coupon screen, and an unmatched key does
     * nothing.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // ── Ad Banner Carousel ──
        AdBannerCarousel(
            banners = adBanners,
            onBannerClick = remember(onNavigateToCoupon, onNavigateToProducts, onNavigateToDesignStudio, onNavigateToGallery) {
                // Maps a banner's destination key to its screen
                { dest: String ->
                    when (dest) {
                        "coupon" -> onNavigateToCoupon()
                        "products" -> onNavigateToProducts()
                        "studio" -> onNavigateToDesignStudio()
                        "gallery" -> onNavigateToGallery()
                        "quote" -> onNavigateToCoupon()
                    }
                }
            }
        )
    }
}
