package com.example.data

import android.util.Log

import com.example.model.OrderStatus
import com.example.network.NetworkClient
import com.example.network.UpdateOrderRequest

suspend fun Repository.updateOrderStatusAndRemarkOnServer(orderId: String, newStatus: OrderStatus, progressPercent: Int, remarkText: String) {
    try {
        // The status is sent as its enum name; errors are logged and reported in the in-app notifications.
        checkServerAnswer(NetworkClient.apiService.updateOrderStatus(UpdateOrderRequest(orderId, newStatus.name, progressPercent, remarkText)))
    } catch (e: Exception) {
        Log.d("Repository", "Server update order status error: ${e.message}")
        reportServerFailure("Updating order $orderId", e)
    }
}
