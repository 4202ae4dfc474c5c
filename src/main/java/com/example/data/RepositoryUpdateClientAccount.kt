package com.example.data

import android.util.Log

import com.example.model.ClientUser
import com.example.network.NetworkClient

suspend fun Repository.updateClientAccountOnServer(clientUser: ClientUser) {
    try {
        NetworkClient.apiService.updateClient(clientUser)
        // The list is refetched only if the update succeeds; failures are logged, not rethrown.
        fetchClientsFromNetwork()
    } catch (e: Exception) {
        Log.d("Repository", "Server update client error: ${e.message}")
    }
}
