package com.example.data

import android.util.Log

import com.example.model.ClientUser
import com.example.network.NetworkClient

suspend fun Repository.updateClientAccountOnServer(clientUser: ClientUser) {
    try {
        checkServerAnswer(NetworkClient.apiService.updateClient(clientUser))
        // The list is refetched only if the server takes the update; failures are logged and reported.
        fetchClientsFromNetwork()
    } catch (e: Exception) {
        Log.d("Repository", "Server update client error: ${e.message}")
        reportServerFailure("Updating client ${clientUser.clientId}", e)
    }
}
