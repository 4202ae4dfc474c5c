/*
 * Creates a client account on the server and reloads the client list through
 * fetchClientsFromNetwork only if no exception occurs; failures are logged and reported, not
 * rethrown.
 */
package com.example.data

import android.util.Log

import com.example.model.ClientUser
import com.example.network.NetworkClient

/**
 * User & Client Management
 */
suspend fun Repository.registerNewClientAccountOnServer(newClient: ClientUser) {
    try {
        checkServerAnswer(NetworkClient.apiService.createClient(newClient))
        fetchClientsFromNetwork()
    } catch (e: Exception) {
        Log.d("Repository", "Server create client error: " + e.message)
        reportServerFailure("Creating client ${newClient.clientId}", e)
    }
}
