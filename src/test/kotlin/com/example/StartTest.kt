/*
 * Compose tests built on AppTest check that the splash screen gives way to the login screen, and
 * that the home banner follows the ad settings the backend serves.
 */
package com.example

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.onNodeWithTag
import androidx.lifecycle.ViewModelProvider
import com.example.model.AdSettings
import com.example.ui.MainViewModel
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerView
import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun startsWithTheSplashThenShowsLogin() {
        compose.onNodeWithTag("splash_screen").assertExists()
        waitForTag("login_button")
        compose.onNodeWithTag("splash_screen").assertDoesNotExist()
    }

    /**
     * Walks the view tree depth-first and collects every BannerView.
     */
    private fun banners(view: View): List<BannerView> = when (view) {
        is BannerView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { banners(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun servedAdSettings(): AdSettings {
        val viewModel = ViewModelProvider(compose.activity)[MainViewModel::class.java]
        // Waits up to 10 seconds for the view model to hold the backend's ad settings, then lets
        // the UI settle before banners are counted.
        compose.waitUntil(10_000) { viewModel.adSettings.value == backend.adSettings }
        compose.waitForIdle()
        return viewModel.adSettings.value
    }

    @Test
    fun bannerFollowsTheServedAdSettings() {
        backend.adSettings = AdSettings(gameId = "studio-game-7", bannerPlacementId = "Banner_Home", enableBanner = true)
        servedAdSettings()
        // The UnityAds stub records the game id passed to initialize.
        compose.waitUntil(10_000) { UnityAds.gameId == "studio-game-7" }
        assertEquals("Banner_Home", banners(compose.activity.window.decorView).single().placementId)

        backend.adSettings = AdSettings(gameId = "studio-game-7", enableBanner = false)
        servedAdSettings()
        // With banners disabled, no BannerView remains in the window.
        assertEquals(0, banners(compose.activity.window.decorView).size)
    }
}
