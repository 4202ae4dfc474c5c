/*
 * Lists service orders as tappable cards under a header with a back button, and supplies the
 * progress row that the detail screen reuses. MyOrdersScreen chooses between an empty message and
 * a lazy list whose rows are built by helpers fed with the same orders list; OrderCardItem draws
 * one order, and OrderProgressRow turns its percentage into a bar and a label. The header subtitle
 * depends on whether the current user is an admin, and nothing in these functions filters or sorts
 * the orders.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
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
import com.composables.icons.lucide.ArrowLeft
import com.composables.icons.lucide.Lucide
import com.example.model.ClientUser
import com.example.model.ServiceOrder
import com.example.ui.theme.DarkBorder
import com.example.ui.theme.DarkCardBg
import com.example.ui.theme.DarkSlateSurface
import com.example.ui.theme.ElectricBlue
import com.example.ui.theme.PitchBlack
import com.example.ui.theme.TextSecondaryDark
import com.example.ui.theme.VibrantBlue
import com.example.utils.LanguageManager

@Composable
fun MyOrdersScreen(orders: List<ServiceOrder>, currentUser: ClientUser?, onNavigateBack: () -> Unit, onSelectOrder: (ServiceOrder) -> Unit) {
    // Collecting the current language makes the screen recompose when it changes, and passing the
    // value to getString makes the title follow the new language.
    val language by LanguageManager.currentLanguage.collectAsState()
    Column(modifier = Modifier.fillMaxSize().background(PitchBlack).padding(16.dp).testTag("my_orders")) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onNavigateBack, modifier = Modifier.testTag("my_orders_back")) {
                Icon(Lucide.ArrowLeft, contentDescription = "Back", tint = Color.White)
            }
            Column {
                Text(LanguageManager.getString("my_orders", language), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
                // With no user the subtitle is left out; an admin sees a fixed label, and anyone
                // else sees their own name followed by their client ID in brackets.
                if (currentUser != null) {
                    Text(
                        if (currentUser.isAdmin) "All client orders" else "${currentUser.name} (${currentUser.clientId})",
                        color = TextSecondaryDark,
                        fontSize = 12.sp
                    )
                }
            }
        }
        Spacer(modifier = Modifier.height(12.dp))

        // An empty list shows a message instead of a LazyColumn, so the list is never built with
        // zero items.
        if (orders.isEmpty()) {
            Text("No orders yet.", color = TextSecondaryDark, fontSize = 14.sp, modifier = Modifier.testTag("my_orders_empty"))
        } else {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp), contentPadding = PaddingValues(bottom = 16.dp)) {
                // count comes from orders.size and the key, content type and row content are each
                // built from the same orders list, so passing a different list changes all four
                // together.
                items(
                    count = orders.size,
                    key = ItemKeyFunction({ it.id }, orders),
                    contentType = ItemContentTypeFunction(DefaultContentType, orders),
                    itemContent = myOrdersItemContent(orders, onSelectOrder)
                )
            }
        }
    }
}

@Composable
fun OrderCardItem(order: ServiceOrder, onClick: () -> Unit) {
    // The whole card is clickable; the border uses the same 16 dp corner radius as the card shape
    // so it follows the rounded edge.
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().border(1.dp, DarkBorder, RoundedCornerShape(16.dp)).testTag("order_card"),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = DarkCardBg)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) lets the invoice number take the remaining width, which pushes the
                // status label to the right end of the row.
                Text(order.invoiceNumber, color = VibrantBlue, fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                Text(order.orderStatus.label, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(modifier = Modifier.height(6.dp))
            Text(order.serviceTitle, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
            Spacer(modifier = Modifier.height(10.dp))
            // The bar is drawn by OrderProgressRow so this card and OrderDetailScreen show
            // progress the same way.
            OrderProgressRow(order)
        }
    }
}

/** The order's progress as a bar and a percentage, shared by the order card and the detail. */
@Composable
internal fun OrderProgressRow(order: ServiceOrder) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The percentage is divided by 100f to give the 0..1 fraction the indicator takes, so 45
        // becomes 0.45; the lambda form lets the value be read at draw time.
        LinearProgressIndicator(
            progress = { order.progressPercentage / 100f },
            color = ElectricBlue,
            trackColor = DarkSlateSurface,
            modifier = Modifier.weight(1f)
        )
        Spacer(modifier = Modifier.width(10.dp))
        // The label shows the raw percentage, not the fraction given to the bar, so 45 reads as
        // "45%".
        Text("${order.progressPercentage}%", color = TextSecondaryDark, fontSize = 12.sp)
    }
}
