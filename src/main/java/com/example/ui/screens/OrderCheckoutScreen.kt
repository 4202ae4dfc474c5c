/*
 * Shows the chosen service and a form for name, phone, project purpose and payment method, then
 * reports all four values through onSubmitOrder. The form values live in remembered state,
 * prefilled from the current user where possible, while placement progress comes from the caller
 * as a UiState<ServiceOrder> that decides whether an error line shows and whether the action
 * buttons give way to a spinner. No field is validated here, so whoever receives onSubmitOrder
 * must handle empty or malformed input.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.composables.icons.lucide.FileText
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Phone
import com.composables.icons.lucide.User
import com.example.model.ClientUser
import com.example.model.ServiceItem
import com.example.model.ServiceOrder
import com.example.ui.UiState
import com.example.ui.theme.AccentCyan
import com.example.ui.theme.DarkCardBg
import com.example.ui.theme.ElectricBlue
import com.example.ui.theme.ErrorRed
import com.example.ui.theme.PitchBlack
import com.example.ui.theme.TextSecondaryDark
import com.example.utils.LanguageManager

@Composable
fun OrderCheckoutScreen(selectedService: ServiceItem, currentUser: ClientUser?, orderPlacementState: UiState<ServiceOrder>, onCancel: () -> Unit, onSubmitOrder: (String, String, String, String) -> Unit) {
    // Reading the language as state recomposes the screen when it changes, so the cancel label is
    // looked up again in the new language.
    val language by LanguageManager.currentLanguage.collectAsState()
    // The first option is the paymentMethod of a default ServiceOrder, so the preselected choice
    // matches the model's default; the other two are fixed labels. The list is rebuilt on each
    // recomposition but always holds the same values.
    val paymentMethods = listOf(ServiceOrder().paymentMethod, "Bank Transfer", "Cash")
    // The initial values are read only on first composition; if currentUser changes later, name
    // and phone keep what was prefilled or typed, and a null user leaves both blank.
    var name by remember { mutableStateOf(currentUser?.name.orEmpty()) }
    var phone by remember { mutableStateOf(currentUser?.phone.orEmpty()) }
    var purpose by remember { mutableStateOf("") }
    // Selection compares strings with ==, so every label in paymentMethods must be distinct or two
    // rows would show as selected at once.
    var paymentMethod by remember { mutableStateOf(paymentMethods.first()) }

    // verticalScroll comes before padding, so the padding belongs to the scrolled content and the
    // whole form scrolls on screens too short to hold it.
    Column(
        modifier = Modifier.fillMaxSize().background(PitchBlack).verticalScroll(rememberScrollState()).padding(16.dp).testTag("order_checkout")
    ) {
        Card(
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = DarkCardBg),
            modifier = Modifier.fillMaxWidth()
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(selectedService.category, color = AccentCyan, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Text(selectedService.title, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
                Spacer(modifier = Modifier.height(6.dp))
                // toInt drops any fractional part, so a price of 499.99 would show as ₹499.
                Text("₹${selectedService.price.toInt()}", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black)
            }
        }
        Spacer(modifier = Modifier.height(16.dp))

        // The same white-text colors are shared by all three fields so they look alike.
        val fieldColors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White)
        OutlinedTextField(
            value = name,
            onValueChange = { name = it },
            label = { Text("Full Name") },
            leadingIcon = { Icon(Lucide.User, contentDescription = null) },
            singleLine = true,
            colors = fieldColors,
            modifier = Modifier.fillMaxWidth().testTag("checkout_name")
        )
        Spacer(modifier = Modifier.height(12.dp))
        OutlinedTextField(
            value = phone,
            onValueChange = { phone = it },
            label = { Text("Phone Number") },
            leadingIcon = { Icon(Lucide.Phone, contentDescription = null) },
            singleLine = true,
            colors = fieldColors,
            modifier = Modifier.fillMaxWidth().testTag("checkout_phone")
        )
        Spacer(modifier = Modifier.height(12.dp))
        // This field has no singleLine and shows at least three lines, so the purpose can contain
        // line breaks, which are passed on as typed.
        OutlinedTextField(
            value = purpose,
            onValueChange = { purpose = it },
            label = { Text("Project Purpose") },
            leadingIcon = { Icon(Lucide.FileText, contentDescription = null) },
            minLines = 3,
            colors = fieldColors,
            modifier = Modifier.fillMaxWidth().testTag("checkout_purpose")
        )
        Spacer(modifier = Modifier.height(16.dp))

        Text("Payment Method", color = Color.White, fontWeight = FontWeight.Bold)
        // The whole row is selectable with the radio-button role while the RadioButton's own
        // onClick is null, so the row is a single touch and accessibility target; the index in the
        // test tag matches the position in paymentMethods.
        paymentMethods.forEachIndexed { index, method ->
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth()
                    .selectable(selected = method == paymentMethod, onClick = { paymentMethod = method }, role = Role.RadioButton)
                    .testTag("payment_method_$index")
            ) {
                RadioButton(
                    selected = method == paymentMethod,
                    onClick = null,
                    colors = RadioButtonDefaults.colors(selectedColor = ElectricBlue, unselectedColor = TextSecondaryDark)
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(method, color = Color.White, fontSize = 14.sp)
            }
        }

        // Only an Error state shows a message; any other state leaves this line and its spacer
        // out.
        if (orderPlacementState is UiState.Error) {
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                orderPlacementState.message,
                color = ErrorRed,
                fontSize = 13.sp,
                modifier = Modifier.testTag("checkout_error")
            )
        }

        Spacer(modifier = Modifier.height(20.dp))
        // During Loading both buttons are replaced by a centred spinner, so the user can neither
        // cancel nor submit again until the caller changes the state.
        if (orderPlacementState is UiState.Loading) {
            CircularProgressIndicator(color = ElectricBlue, modifier = Modifier.align(Alignment.CenterHorizontally).testTag("checkout_progress"))
        } else {
            // Both buttons use weight(1f), splitting the width equally on either side of the 12 dp
            // gap.
            Row(modifier = Modifier.fillMaxWidth()) {
                OutlinedButton(
                    onClick = onCancel,
                    shape = RoundedCornerShape(12.dp),
                    modifier = Modifier.weight(1f).height(50.dp).testTag("checkout_cancel")
                ) {
                    Text(LanguageManager.getString("cancel", language), color = TextSecondaryDark, fontWeight = FontWeight.Bold)
                }
                Spacer(modifier = Modifier.width(12.dp))
                // Arguments go in the order name, phone, purpose, payment method; all four are
                // Strings, so swapping two at the receiving end would still compile.
                Button(
                    onClick = { onSubmitOrder(name, phone, purpose, paymentMethod) },
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = ElectricBlue),
                    modifier = Modifier.weight(1f).height(50.dp).testTag("checkout_submit")
                ) {
                    Text("Place Order", color = Color.White, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
