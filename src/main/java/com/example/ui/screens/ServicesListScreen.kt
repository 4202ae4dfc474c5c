/*
 * Lists the services it is given as scrolling cards, each with category, title, description,
 * feature checklist, price, delivery time and an order button. Admins also get a button at the top
 * that leads to the admin area. A card's button passes that service to onSelectService. The screen
 * holds no state beyond the collected language.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.composables.icons.lucide.Check
import com.composables.icons.lucide.Clock
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.ShieldAlert
import com.composables.icons.lucide.ShoppingCart
import com.example.model.ServiceItem
import com.example.ui.theme.AccentCyan
import com.example.ui.theme.DarkCardBg
import com.example.ui.theme.ElectricBlue
import com.example.ui.theme.PitchBlack
import com.example.ui.theme.SuccessGreen
import com.example.ui.theme.TextSecondaryDark
import com.example.ui.theme.VibrantBlue
import com.example.utils.LanguageManager

@Composable
fun ServicesListScreen(services: List<ServiceItem>, isAdmin: Boolean, onSelectService: (ServiceItem) -> Unit, onNavigateToAdmin: () -> Unit) {
    // Collected as state so the admin label is looked up again after a language change.
    val language by LanguageManager.currentLanguage.collectAsState()

    // The content padding surrounds the whole list, and the 12 dp spacing also separates the admin
    // button from the first card.
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(PitchBlack).testTag("services_list"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Added as an extra first item only for admins. Tests expect admin_panel_button for the
        // admin account and its absence for a client.
        if (isAdmin) {
            item {
                OutlinedButton(
                    onClick = onNavigateToAdmin,
                    shape = RoundedCornerShape(12.dp),
                    modifier = Modifier.fillMaxWidth().testTag("admin_panel_button")
                ) {
                    Icon(Lucide.ShieldAlert, contentDescription = null, tint = VibrantBlue, modifier = Modifier.size(18.dp))
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(LanguageManager.getString("admin", language), color = VibrantBlue, fontWeight = FontWeight.Bold)
                }
            }
        }
        // One card per service in list order, with no item key, so items are tracked by position.
        // The card and button tags embed service.id, so tests can address a single card only while
        // ids are distinct.
        items(services) { service ->
            Card(
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = DarkCardBg),
                modifier = Modifier.fillMaxWidth().testTag("service_card_${service.id}")
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(service.category, color = AccentCyan, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(service.title, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(service.description, color = TextSecondaryDark, fontSize = 13.sp, lineHeight = 18.sp)
                    Spacer(modifier = Modifier.height(10.dp))
                    // One check-marked row per feature; an empty list draws no rows.
                    service.features.forEach { feature ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Lucide.Check, contentDescription = null, tint = SuccessGreen, modifier = Modifier.size(14.dp))
                            Spacer(modifier = Modifier.width(6.dp))
                            Text(feature, color = Color.White, fontSize = 12.sp)
                        }
                    }
                    Spacer(modifier = Modifier.height(12.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // toInt drops the fraction, so a price of 42000.0 shows as ₹42000, the
                        // text the tests assert, and 4999.99 would show as ₹4999.
                        Text("₹${service.price.toInt()}", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black)
                        // Takes the row's leftover width, pushing the delivery time to the far
                        // edge opposite the price.
                        Spacer(modifier = Modifier.weight(1f))
                        Icon(Lucide.Clock, contentDescription = null, tint = TextSecondaryDark, modifier = Modifier.size(14.dp))
                        Spacer(modifier = Modifier.width(4.dp))
                        // A deliveryTimeDays of 21 gives the text 21 days delivery.
                        Text("${service.deliveryTimeDays} days delivery", color = TextSecondaryDark, fontSize = 12.sp)
                    }
                    Spacer(modifier = Modifier.height(12.dp))
                    // The lambda captures this card's service, so each button reports its own
                    // item. order_button_ plus the id is the tag tests click to start checkout.
                    Button(
                        onClick = { onSelectService(service) },
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = ElectricBlue),
                        modifier = Modifier.fillMaxWidth().height(46.dp).testTag("order_button_${service.id}")
                    ) {
                        Icon(Lucide.ShoppingCart, contentDescription = null, tint = Color.White, modifier = Modifier.size(18.dp))
                        Spacer(modifier = Modifier.width(8.dp))
                        Text("Order Now", color = Color.White, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
