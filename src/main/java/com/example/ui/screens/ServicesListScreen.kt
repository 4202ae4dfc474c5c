package com.example.ui.screens

import androidx.compose.runtime.Composable
import com.example.model.ServiceItem

@Composable
fun ServicesListScreen(services: List<ServiceItem>, isAdmin: Boolean, onSelectService: (ServiceItem) -> Unit, onNavigateToAdmin: () -> Unit) {}
