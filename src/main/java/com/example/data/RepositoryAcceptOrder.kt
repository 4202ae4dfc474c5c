package com.example.data

import android.util.Log

import com.example.network.NetworkClient

suspend fun Repository.acceptOrderOnServer(orderId: String) {
    try {
        val service = NetworkClient.apiService
        checkServerAnswer(service.acceptOrder(mapOf("orderId" to orderId)))
    } catch (e: Exception) {
        Log.d("Repository", "Server accept order error: " + e.message)
        reportServerFailure("Accepting order $orderId", e)
    }
}
