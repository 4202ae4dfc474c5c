package com.example.ui.screens

import androidx.compose.runtime.Composable
import com.example.model.ClientUser
import com.example.model.ServiceItem
import com.example.model.ServiceOrder
import com.example.ui.UiState

@Composable
fun OrderCheckoutScreen(selectedService: ServiceItem, currentUser: ClientUser?, orderPlacementState: UiState<ServiceOrder>, onCancel: () -> Unit, onSubmitOrder: (String, String, String, String) -> Unit) {}
