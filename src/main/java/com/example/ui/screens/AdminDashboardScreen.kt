package com.example.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.model.ClientUser
import com.example.model.OrderStatus
import com.example.model.ServiceItem
import com.example.model.ServiceOrder

@Composable
fun AdminDashboardScreen(
    allOrders: List<ServiceOrder>,
    services: List<ServiceItem>,
    clients: List<ClientUser>,
    onNavigateBack: () -> Unit,
    onAcceptOrder: (String) -> Unit,
    onDeleteOrder: (String) -> Unit,
    onUpdateStatus: (String, OrderStatus, Int, String) -> Unit,
    onSaveService: (ServiceItem) -> Unit,
    onDeleteService: (String) -> Unit,
    onCreateClient: (String, String, String, String, String, String) -> Unit,
    onUpdateClient: (ClientUser) -> Unit
) {}

@Composable
internal fun AdminOrdersTabCardContent(
    order: ServiceOrder,
    localProgress: MutableState<Float>,
    onAcceptOrder: (ServiceOrder) -> Unit,
    onDeleteOrder: (ServiceOrder) -> Unit,
    isExpanded: MutableState<Boolean>,
    onUpdateStatus: (String, Int, String, String) -> Unit,
    localStatus: MutableState<OrderStatus>,
    localNotes: MutableState<String>
) {}
