package com.example.ui.screens

import androidx.compose.runtime.Composable
import com.example.model.ServiceOrder

@Composable
fun OrderDetailScreen(order: ServiceOrder, onNavigateBack: () -> Unit) {}
