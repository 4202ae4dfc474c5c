/*
 * Click handler that marks its service for editing by writing it into the shared serviceToEdit
 * state.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.model.ServiceItem

internal class AdminServicesEditClick(
    private val service: ServiceItem,
    private val serviceToEdit: MutableState<ServiceItem?>
) : () -> Unit {
    override fun invoke() {
        serviceToEdit.value = service
    }
}
