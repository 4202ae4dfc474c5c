/*
 * Asks the server to accept an order by its id; any exception is logged and passed to
 * reportServerFailure instead of reaching the caller.
 */
package com.example.data

import android.util.Log

import com.example.network.NetworkClient

suspend fun Repository.acceptOrderOnServer(orderId: String) {
    try {
        checkServerAnswer(NetworkClient.apiService.acceptOrder(mapOf("orderId" to orderId)))
    } catch (e: Exception) {
        Log.d("Repository", "Server accept order error: " + e.message)
        reportServerFailure("Accepting order $orderId", e)
    }
}
