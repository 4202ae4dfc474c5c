/*
 * Shows a full-screen, centred update prompt built from an AppVersionInfo: an icon, the update
 * title, the version name, the notes and, when the info is present, a button that hands the APK
 * link to another app. A null AppVersionInfo still lays out the screen, but every text becomes an
 * empty string and the button is left out, so no link is ever opened without info. The screen
 * keeps no state of its own and redraws purely from its argument.
 */
package com.example.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.composables.icons.lucide.Download
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.RefreshCw
import com.example.model.AppVersionInfo
import com.example.ui.theme.AccentCyan
import com.example.ui.theme.ElectricBlue
import com.example.ui.theme.PitchBlack
import com.example.ui.theme.TextSecondaryDark

@Composable
fun ForceUpdateScreen(appVersionInfo: AppVersionInfo?) {
    // The context is read here, during composition, because the click lambda below runs outside
    // composition and cannot read LocalContext itself.
    val context = LocalContext.current

    Column(
        modifier = Modifier.fillMaxSize().background(PitchBlack).padding(24.dp).testTag("force_update_screen"),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(imageVector = Lucide.RefreshCw, contentDescription = null, tint = ElectricBlue, modifier = Modifier.size(56.dp))
        Spacer(modifier = Modifier.height(16.dp))
        // orEmpty turns a null info or a null field into "", because Text needs a non-null String;
        // the line is still laid out, just with no characters.
        Text(appVersionInfo?.updateTitle.orEmpty(), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center)
        Spacer(modifier = Modifier.height(6.dp))
        Text(appVersionInfo?.versionName.orEmpty(), color = AccentCyan, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(12.dp))
        Text(appVersionInfo?.updateNotes.orEmpty(), color = TextSecondaryDark, fontSize = 14.sp, textAlign = TextAlign.Center)
        Spacer(modifier = Modifier.height(28.dp))
        // The button needs apkUrl, so it appears only for a non-null info; inside this block the
        // parameter is smart-cast, which lets the click lambda read apkUrl with no null check.
        if (appVersionInfo != null) {
            // ACTION_VIEW with the parsed URL lets the system pick which installed app opens the
            // link.
            Button(
                onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(appVersionInfo.apkUrl))) },
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = ElectricBlue),
                modifier = Modifier.fillMaxWidth().height(50.dp).testTag("update_button")
            ) {
                Icon(Lucide.Download, contentDescription = null, tint = Color.White, modifier = Modifier.size(18.dp))
                Spacer(modifier = Modifier.width(8.dp))
                Text("Update Now", color = Color.White, fontWeight = FontWeight.Bold)
            }
        }
    }
}
