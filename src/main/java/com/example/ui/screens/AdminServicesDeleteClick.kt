/*
 * Click handler that deletes a service by passing only its id to the callback.
 */
package com.example.ui.screens

import com.example.model.ServiceItem

internal class AdminServicesDeleteClick(
    private val onDeleteService: (String) -> Unit,
    private val service: ServiceItem
) : () -> Unit {
    override fun invoke() = onDeleteService(service.id)
}
