/*
 * Hosts the app's single Compose tree: the main screen fills the space above a banner ad, and one
 * MainViewModel feeds both of them.
 */
package com.example

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.ui.MainScreen
import com.example.ui.MainViewModel
import com.example.ui.theme.BanerjeeInfotechTheme
import com.example.utils.UnityBannerAdView

class MainActivity : ComponentActivity() {
    /**
     * Scoped to the activity, so the same view model instance survives configuration changes.
     */
    private val viewModel: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android 13+ asks the user before the app may post its order and service notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            // Request code 1 only labels the result, and the answer is not read here, so setup
            // goes on either way.
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
        }
        setContent {
            BanerjeeInfotechTheme {
                // Collected with lifecycle awareness, so the banner recomposes with each new ad
                // settings value while the activity is started.
                val adSettings by viewModel.adSettings.collectAsStateWithLifecycle()
                Column(modifier = Modifier.fillMaxSize()) {
                    // Weight 1 gives the screen all the height the banner leaves.
                    Box(modifier = Modifier.weight(1f)) {
                        MainScreen(viewModel)
                    }
                    UnityBannerAdView(this@MainActivity, adSettings)
                }
            }
        }
    }
}
