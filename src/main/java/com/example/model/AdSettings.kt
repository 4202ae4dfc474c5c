/*
 * Configures ads: app identifier, test mode, placement ids, and switches enabling banner,
 * interstitial and rewarded ads.
 */
package com.example.model

/**
 * Every field has a default, so no arguments are needed.
 */
data class AdSettings(
    val gameId: String = "YOUR_GAME_ID",
    val testMode: Boolean = false,
    val rewardedPlacementId: String = "BP_Rewarded_Android",
    val interstitialPlacementId: String = "BP_Interstitial_Android",
    val bannerPlacementId: String = "BP_Banner_Android",
    val enableBanner: Boolean = true,
    val enableInterstitial: Boolean = true,
    val enableRewarded: Boolean = true
)
