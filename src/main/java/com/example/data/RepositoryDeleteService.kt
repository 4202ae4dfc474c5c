/*
 * Deletes a service on the server, keyed as "id" rather than "orderId" in the request map;
 * failures are logged and reported, not rethrown.
 */
package com.example.data

import android.util.Log

import com.example.network.NetworkClient

suspend fun Repository.deleteServiceOnServer(serviceId: String) {
    try {
        checkServerAnswer(NetworkClient.apiService.deleteService(mapOf("id" to serviceId)))
    } catch (e: Exception) {
        Log.d("Repository", "Server delete service error: " + e.message)
        reportServerFailure("Deleting service $serviceId", e)
    }
}
