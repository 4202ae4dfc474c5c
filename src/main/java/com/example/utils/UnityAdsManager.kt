package com.example.utils

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

import com.example.model.AdSettings
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize

/**
 * Nothing is rendered when banners are disabled or the placement id is blank.
 */
@Composable
fun UnityBannerAdView(
    activity: Activity,
    adSettings: AdSettings,
    modifier: Modifier = Modifier
) {
    if (!adSettings.enableBanner || adSettings.bannerPlacementId.isBlank()) return

    val placementId = adSettings.bannerPlacementId

    // Keyed by the placement id: a new id builds and loads a new banner.
    key(placementId) { AndroidView(
        factory = { ctx ->
            FrameLayout(ctx).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )

                // The 320x50 banner size matches the 50.dp height set on the view.
                val bannerView = BannerView(
                    activity,
                    placementId,
                    UnityBannerSize(320, 50)
                )
                bannerView.load()
                addView(bannerView)
            }
        },
        modifier = modifier
            .fillMaxWidth()
            .height(50.dp),
        // The banner is destroyed when it leaves the screen or its placement id changes
        onRelease = { (it.getChildAt(0) as BannerView).destroy() }
    ) }
}

object UnityAdsManager {
    /**
     * Initialises Unity Ads with the game id and test mode of the given settings.
     */
    fun init(context: Context, adSettings: AdSettings) {
        UnityAds.initialize(context.applicationContext, adSettings.gameId, adSettings.testMode)
    }
}
