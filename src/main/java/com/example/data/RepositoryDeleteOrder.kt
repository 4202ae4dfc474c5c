/*
 * Asks the server to delete an order, sent as an orderId map entry; failures are logged and passed
 * to reportServerFailure, not rethrown.
 */
package com.example.data

import android.util.Log

import com.example.network.NetworkClient

suspend fun Repository.deleteOrderOnServer(orderId: String) {
    try {
        checkServerAnswer(NetworkClient.apiService.deleteOrder(mapOf("orderId" to orderId)))
    } catch (e: Exception) {
        Log.d("Repository", "Server delete order error: " + e.message)
        reportServerFailure("Deleting order $orderId", e)
    }
}
