/*
 * Collects a client ID and password, reports them upward when Login is pressed, and reflects a
 * UiState<ClientUser> supplied by the caller. The typed text lives only in this composable's
 * remembered state, while the login result does not: the caller owns Loading and Error and must
 * pass the new state back in for the spinner or message to appear. Each keystroke calls
 * onResetError, which gives the caller a chance to drop a shown error as soon as either field is
 * edited.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.composables.icons.lucide.Lock
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.User
import com.composables.icons.lucide.Zap
import com.example.model.ClientUser
import com.example.ui.UiState
import com.example.ui.theme.ElectricBlue
import com.example.ui.theme.ErrorRed
import com.example.ui.theme.PitchBlack
import com.example.ui.theme.TextSecondaryDark
import com.example.utils.LanguageManager

@Composable
fun LoginScreen(
    loginState: UiState<ClientUser>,
    onLoginAttempt: (String, String) -> Unit,
    onResetError: () -> Unit
) {
    // remember keeps the typed values across recompositions, for example when loginState moves
    // from Error to Loading; both start empty.
    var clientId by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // One color set is built and shared by both fields so they always look the same.
    val fieldColors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White)

    Column(
        modifier = Modifier.fillMaxSize().background(PitchBlack).padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(imageVector = Lucide.Zap, contentDescription = "Logo", tint = ElectricBlue, modifier = Modifier.size(48.dp))
        Spacer(modifier = Modifier.height(12.dp))
        // The app name and tagline are looked up in LanguageManager by key rather than written as
        // fixed text.
        Text(LanguageManager.getString("app_name"), color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)
        Text(LanguageManager.getString("tagline"), color = TextSecondaryDark, fontSize = 13.sp)
        Spacer(modifier = Modifier.height(28.dp))

        // Every change, even deleting one character, calls onResetError after updating the local
        // value, so an error from the last attempt can be cleared as soon as the user edits.
        OutlinedTextField(
            value = clientId,
            onValueChange = {
                clientId = it
                onResetError()
            },
            label = { Text("Client ID") },
            leadingIcon = { Icon(Lucide.User, contentDescription = null) },
            singleLine = true,
            colors = fieldColors,
            modifier = Modifier.fillMaxWidth().testTag("login_client_id")
        )
        Spacer(modifier = Modifier.height(12.dp))
        // PasswordVisualTransformation only masks what is drawn; password still holds the plain
        // text and is passed to onLoginAttempt unchanged.
        OutlinedTextField(
            value = password,
            onValueChange = {
                password = it
                onResetError()
            },
            label = { Text("Password") },
            leadingIcon = { Icon(Lucide.Lock, contentDescription = null) },
            singleLine = true,
            colors = fieldColors,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth().testTag("login_password")
        )

        // The spacer sits inside this branch, so no extra gap is left when there is no message to
        // show.
        if (loginState is UiState.Error) {
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                loginState.message,
                color = ErrorRed,
                fontSize = 13.sp,
                modifier = Modifier.testTag("login_error")
            )
        }

        Spacer(modifier = Modifier.height(20.dp))
        // While Loading, the button is replaced by a spinner, so a second attempt cannot be
        // started until the caller moves the state on.
        if (loginState is UiState.Loading) {
            CircularProgressIndicator(color = ElectricBlue, modifier = Modifier.testTag("login_progress"))
        } else {
            // The fields are passed exactly as typed, with no trimming or empty check here, so an
            // untouched form is sent as two empty strings.
            Button(
                onClick = { onLoginAttempt(clientId, password) },
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = ElectricBlue),
                modifier = Modifier.fillMaxWidth().height(50.dp).testTag("login_button")
            ) {
                Text("Login", color = Color.White, fontWeight = FontWeight.Bold)
            }
        }
    }
}
