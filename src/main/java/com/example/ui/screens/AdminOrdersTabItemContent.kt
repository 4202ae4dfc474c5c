/*
 * Renders the order card for one lazy list slot. It takes the order at the given index and keeps
 * per-card state through remember. It then hands that state, along with the accept, delete and
 * status-update callbacks, to AdminOrdersTabCardContent inside a bordered dark card. The card
 * content reads and writes these MutableState objects directly.
 */
package com.example.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.model.ServiceOrder
import com.example.ui.theme.DarkBorder
import com.example.ui.theme.DarkCardBg

internal class AdminOrdersTabItemContent(
    private val items: List<ServiceOrder>,
    private val onAcceptOrder: (ServiceOrder) -> Unit,
    private val onDeleteOrder: (ServiceOrder) -> Unit,
    private val onUpdateStatus: (String, Int, String, String) -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val order = items[index]

        // Local state for each order card logic
        val isExpanded = remember { mutableStateOf(false) }
        // Keyed on order, so the status and progress drafts reset to the order's stored values
        // whenever a different or changed order lands here.
        val localStatus = remember(order) { mutableStateOf(order.orderStatus) }
        val localProgress = remember(order) { mutableStateOf(order.progressPercentage.toFloat()) }
        // Unlike status and progress, this and isExpanded are unkeyed, so they persist when the
        // order at this slot changes.
        val localNotes = remember { mutableStateOf("") }

        Card(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, DarkBorder, RoundedCornerShape(16.dp)),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = DarkCardBg)
        ) {
            AdminOrdersTabCardContent(
                order = order,
                localProgress = localProgress,
                onAcceptOrder = onAcceptOrder,
                onDeleteOrder = onDeleteOrder,
                isExpanded = isExpanded,
                onUpdateStatus = onUpdateStatus,
                localStatus = localStatus,
                localNotes = localNotes
            )
        }
    }
}
