package com.example.ui.screens

import androidx.compose.runtime.Composable
import com.example.model.ClientUser
import com.example.model.ServiceOrder

@Composable
fun MyOrdersScreen(orders: List<ServiceOrder>, currentUser: ClientUser?, onNavigateBack: () -> Unit, onSelectOrder: (ServiceOrder) -> Unit) {}

@Composable
fun OrderCardItem(order: ServiceOrder, onClick: () -> Unit) {}
