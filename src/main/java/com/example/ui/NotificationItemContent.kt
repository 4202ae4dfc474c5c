/*
 * Builds the per-index content lambda for a lazy list: each call looks up items[i] by position, so
 * the index must fall within the list or the lookup throws, then renders that entry as a
 * full-width card holding three stacked text lines. The same timeFmt instance formats the time of
 * every row.
 */
package com.example.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.NotificationLogItem
import com.example.ui.theme.DarkCardBg
import com.example.ui.theme.TextSecondaryDark
import java.text.SimpleDateFormat
import java.util.Date

// Item content for a lazy list of notification log entries: title, message and formatted time in a card.
fun NotificationItemContent(
    items: List<NotificationLogItem>,
    timeFmt: SimpleDateFormat
): @Composable LazyItemScope.(Int) -> Unit = { i ->
    val item = items[i]
    Card(
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = DarkCardBg),
        modifier = Modifier.fillMaxWidth()
    ) {
        // Stacks title, message and time top to bottom inside 12.dp of padding.
        Column(modifier = Modifier.padding(12.dp)) {
            // Title line in bold white at 13.sp, the largest of the three.
            Text(
                item.title,
                color = Color.White,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
            // Message in light gray, set 2.dp below the title.
            Text(
                item.message,
                color = Color.LightGray,
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 2.dp)
            )
            // Date(long) reads item.timestamp as epoch milliseconds, then the pattern and time
            // zone of timeFmt decide the text shown.
            Text(
                timeFmt.format(Date(item.timestamp)),
                color = TextSecondaryDark,
                fontSize = 10.sp,
                modifier = Modifier.padding(top = 4.dp)
            )
        }
    }
}
