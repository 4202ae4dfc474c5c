/*
 * Shows one order in full: invoice number, service, price, payment, status with the shared
 * progress row, a list of remarks and a button for an invoice PDF. Everything is read from the
 * given ServiceOrder; the only state kept is a remembered date formatter for remark times and the
 * scroll position. Going back is left to the caller's callback, and the PDF is handed to
 * PdfInvoiceHelper along with the context.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.composables.icons.lucide.ArrowLeft
import com.composables.icons.lucide.Download
import com.composables.icons.lucide.Lucide
import com.example.model.ServiceOrder
import com.example.ui.theme.DarkCardBg
import com.example.ui.theme.ElectricBlue
import com.example.ui.theme.PitchBlack
import com.example.ui.theme.TextSecondaryDark
import com.example.ui.theme.VibrantBlue
import com.example.utils.PdfInvoiceHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun OrderDetailScreen(order: ServiceOrder, onNavigateBack: () -> Unit) {
    // The context is captured during composition so the click lambda below can pass it to
    // PdfInvoiceHelper.
    val context = LocalContext.current
    // remember keeps one formatter across recompositions, so the device locale is read once, when
    // it is created; the pattern gives day, short month name and year, then 12-hour time with AM
    // or PM.
    val sdf = remember { SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()) }

    Column(
        modifier = Modifier.fillMaxSize().background(PitchBlack).verticalScroll(rememberScrollState()).padding(16.dp).testTag("order_detail")
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onNavigateBack, modifier = Modifier.testTag("order_detail_back")) {
                Icon(Lucide.ArrowLeft, contentDescription = "Back", tint = Color.White)
            }
            Text(order.invoiceNumber, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
        }
        Spacer(modifier = Modifier.height(12.dp))

        Text(order.serviceTitle, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // toInt drops any fraction of the amount, as on the checkout card, so 499.99 would show as
        // ₹499.
        Text("Price: ₹${order.priceAmount.toInt()}", color = VibrantBlue, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        // Method and status appear as plain strings, in the form "Payment: method (status)".
        Text("Payment: ${order.paymentMethod} (${order.paymentStatus})", color = TextSecondaryDark, fontSize = 13.sp)
        Spacer(modifier = Modifier.height(12.dp))

        Text(order.orderStatus.label, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.testTag("order_status"))
        Spacer(modifier = Modifier.height(6.dp))
        OrderProgressRow(order)
        Spacer(modifier = Modifier.height(16.dp))

        Text("Remarks", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
        // An empty remarks list shows this placeholder; the forEach below then draws nothing.
        if (order.remarks.isEmpty()) {
            Text("No remarks yet.", color = TextSecondaryDark, fontSize = 13.sp)
        }
        // Every remark gets a spacer above it, including the first, which separates it from the
        // heading.
        order.remarks.forEach { remark ->
            Spacer(modifier = Modifier.height(8.dp))
            // clip comes before background so the card color is painted only inside the rounded 12
            // dp shape.
            Column(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(DarkCardBg).padding(12.dp)) {
                Row {
                    Text(remark.author, color = VibrantBlue, fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    // A remark without a timestamp shows only its author; the null check also lets
                    // Date take the value as a non-null count of milliseconds.
                    if (remark.timestamp != null) {
                        Text(sdf.format(Date(remark.timestamp)), color = TextSecondaryDark, fontSize = 11.sp)
                    }
                }
                Spacer(modifier = Modifier.height(4.dp))
                Text(remark.text, color = Color.White, fontSize = 13.sp)
            }
        }
        Spacer(modifier = Modifier.height(20.dp))

        // The call to PdfInvoiceHelper happens only on click, never during composition, and gets
        // the context and this order.
        Button(
            onClick = { PdfInvoiceHelper.generateAndOpenInvoicePdf(context, order) },
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = ElectricBlue),
            modifier = Modifier.fillMaxWidth().height(50.dp).testTag("invoice_button")
        ) {
            Icon(Lucide.Download, contentDescription = null, tint = Color.White, modifier = Modifier.size(18.dp))
            Spacer(modifier = Modifier.width(8.dp))
            Text("Download Invoice PDF", color = Color.White, fontWeight = FontWeight.Bold)
        }
    }
}
