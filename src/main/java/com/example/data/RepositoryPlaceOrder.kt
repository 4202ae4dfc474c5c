/*
 * Sends a new order to the place-order endpoint; unlike the sibling calls, any exception is logged
 * and then rethrown to the caller.
 */
package com.example.data

import android.util.Log

import com.example.model.ServiceOrder
import com.example.network.NetworkClient

suspend fun Repository.placeOrderOnServer(newOrder: ServiceOrder) {
    try {
        checkServerAnswer(NetworkClient.apiService.placeOrder(newOrder))
    } catch (e: Exception) {
        Log.d("Repository", "cPanel Order sync error: " + e.message)
        throw e
    }
}
