package com.example.data

import android.util.Log

import com.example.model.ClientUser
import com.example.network.NetworkClient

suspend fun Repository.updateUserProfileOnServer(updatedUser: ClientUser) {
    try {
        // Unlike updateClientAccount, no refetch follows; errors are logged and reported.
        checkServerAnswer(NetworkClient.apiService.updateProfile(updatedUser))
    } catch (e: Exception) {
        Log.d("Repository", "Server update profile error: ${e.message}")
        reportServerFailure("Updating profile", e)
    }
}
