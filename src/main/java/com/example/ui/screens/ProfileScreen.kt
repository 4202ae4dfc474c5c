/*
 * Shows the logged-in client's details and a form for editing them, then hands the edited values
 * to the caller. ProfileScreen keeps five text fields in local state and draws a summary card when
 * a user is present. It renders each field through ProfileField, which binds one state value and
 * its setter to an outlined text field. Save passes all five current strings to onUpdateProfile,
 * and logout goes straight to onLogout.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.composables.icons.lucide.Building2
import com.composables.icons.lucide.Lock
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Mail
import com.composables.icons.lucide.Phone
import com.composables.icons.lucide.User
import com.example.model.ClientUser
import com.example.ui.theme.DarkCardBg
import com.example.ui.theme.ElectricBlue
import com.example.ui.theme.ErrorRed
import com.example.ui.theme.PitchBlack
import com.example.ui.theme.TextSecondaryDark
import com.example.ui.theme.VibrantBlue
import com.example.utils.LanguageManager

@Composable
fun ProfileScreen(currentUser: ClientUser?, onUpdateProfile: (String, String, String, String, String) -> Unit, onLogout: () -> Unit) {
    // Fields start empty with the current values as placeholders; a blank field keeps the old value.
    val language by LanguageManager.currentLanguage.collectAsState()
    // Remembered without a key on currentUser, so typed text survives recomposition and a change
    // of user while the screen is shown. Nothing here clears the fields after saving.
    var name by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var company by remember { mutableStateOf("") }

    // background comes before verticalScroll, so it fills the screen while the padding scrolls
    // with the content. The scroll is also what lets tests call performScrollTo on the save
    // button.
    Column(modifier = Modifier.fillMaxSize().background(PitchBlack).verticalScroll(rememberScrollState()).padding(16.dp).testTag("profile")) {
        Text(LanguageManager.getString("profile", language), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
        Spacer(modifier = Modifier.height(12.dp))

        // With no user, the card is skipped and no field shows a placeholder.
        if (currentUser != null) {
            Column(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(DarkCardBg).padding(16.dp)) {
                Text(currentUser.name, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Text("Client ID: ${currentUser.clientId}", color = VibrantBlue, fontSize = 13.sp)
                Text("Company: ${currentUser.companyName}", color = TextSecondaryDark, fontSize = 13.sp)
                Text("Phone: ${currentUser.phone}", color = TextSecondaryDark, fontSize = 13.sp)
                Text("Email: ${currentUser.email}", color = TextSecondaryDark, fontSize = 13.sp)
            }
            Spacer(modifier = Modifier.height(16.dp))
        }

        ProfileField(name, { name = it }, "Name", currentUser?.name, Lucide.User, "profile_name")
        ProfileField(phone, { phone = it }, "Phone", currentUser?.phone, Lucide.Phone, "profile_phone")
        ProfileField(email, { email = it }, "Email", currentUser?.email, Lucide.Mail, "profile_email")
        // Given no placeholder, so the current password is never displayed. The typed text is
        // drawn masked, while the state holds it as entered.
        ProfileField(password, { password = it }, "New Password", null, Lucide.Lock, "profile_password", PasswordVisualTransformation())
        ProfileField(company, { company = it }, "Company", currentUser?.companyName, Lucide.Building2, "profile_company")

        Spacer(modifier = Modifier.height(8.dp))
        // The five strings are passed by position and all are String, so reordering them here or
        // in the callback would store one value under another's name without a compile error. An
        // untouched field is sent as an empty string, never as its placeholder.
        Button(
            onClick = { onUpdateProfile(name, phone, email, password, company) },
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = ElectricBlue),
            modifier = Modifier.fillMaxWidth().height(50.dp).testTag("profile_save")
        ) {
            Text(LanguageManager.getString("save_changes", language), color = Color.White, fontWeight = FontWeight.Bold)
        }
        Spacer(modifier = Modifier.height(12.dp))
        OutlinedButton(
            onClick = onLogout,
            shape = RoundedCornerShape(12.dp),
            modifier = Modifier.fillMaxWidth().height(50.dp).testTag("profile_logout")
        ) {
            Text(LanguageManager.getString("logout", language), color = ErrorRed, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Draws one single-line outlined field bound to a caller's state. A null placeholder draws
 * nothing, and any placeholder is display text only, never part of value. The icon has no content
 * description, which leaves the label to name the field.
 */
@Composable
private fun ProfileField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    placeholder: String?,
    icon: ImageVector,
    tag: String,
    visualTransformation: VisualTransformation = VisualTransformation.None
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        placeholder = { if (placeholder != null) Text(placeholder, color = TextSecondaryDark) },
        leadingIcon = { Icon(icon, contentDescription = null) },
        singleLine = true,
        visualTransformation = visualTransformation,
        colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White),
        modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp).testTag(tag)
    )
}
