/*
 * Shows a centered logo, app name and tagline, then signals the caller once a fixed pause has
 * passed. It holds no state and leaves all navigation away to onFinished.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Zap
import com.example.ui.theme.ElectricBlue
import com.example.ui.theme.PitchBlack
import com.example.ui.theme.TextSecondaryDark
import com.example.utils.LanguageManager
import kotlinx.coroutines.delay

@Composable
fun SplashScreen(onFinished: () -> Unit) {
    // Keyed on Unit, so the pause starts once when the screen enters composition and is not
    // restarted by recomposition. If the splash leaves composition within the 1500 ms, the
    // coroutine is cancelled and onFinished is not called.
    LaunchedEffect(Unit) {
        delay(1500)
        onFinished()
    }
    Column(
        modifier = Modifier.fillMaxSize().background(PitchBlack).testTag("splash_screen"),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(imageVector = Lucide.Zap, contentDescription = "Logo", tint = ElectricBlue, modifier = Modifier.size(64.dp))
        Spacer(modifier = Modifier.height(16.dp))
        Text(LanguageManager.getString("app_name"), color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
        Spacer(modifier = Modifier.height(6.dp))
        Text(LanguageManager.getString("tagline"), color = TextSecondaryDark, fontSize = 14.sp)
    }
}
