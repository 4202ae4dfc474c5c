/*
 * Click action that passes its stored order to onSelectOrder each time it is invoked.
 */
package com.example.ui.screens

import com.example.model.ServiceOrder

internal class OrderSelectAction(
    private val onSelectOrder: (ServiceOrder) -> Unit,
    private val order: ServiceOrder,
) : () -> Unit {
    override fun invoke() {
        onSelectOrder(order)
    }
}
