/*
 * Sends a ServiceItem to the server's save endpoint; exceptions from the call or from
 * checkServerAnswer are logged and reported, never rethrown to the caller.
 */
package com.example.data

import android.util.Log

import com.example.model.ServiceItem
import com.example.network.NetworkClient

suspend fun Repository.addOrUpdateServiceOnServer(serviceItem: ServiceItem) {
    try {
        checkServerAnswer(NetworkClient.apiService.saveService(serviceItem))
    } catch (e: Exception) {
        Log.d("Repository", "Server save service error: " + e.message)
        reportServerFailure("Saving service ${serviceItem.title}", e)
    }
}
