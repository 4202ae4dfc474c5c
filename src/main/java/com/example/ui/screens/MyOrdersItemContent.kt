/*
 * Builds a lazy-list item body that reads items[index] and shows it through OrderCardItem with a
 * click action.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.example.model.ServiceOrder

internal fun myOrdersItemContent(
    items: List<ServiceOrder>,
    onSelectOrder: (ServiceOrder) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val order = items[index]
    val onClick = remember(onSelectOrder, order) { OrderSelectAction(onSelectOrder, order) }
    OrderCardItem(order = order, onClick = onClick)
}
