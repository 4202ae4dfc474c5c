package com.example.data

/**
 * One entry of the in-app notification history; timestamp is in epoch milliseconds.
 */
data class NotificationLogItem(
    val id: String,
    val title: String,
    val message: String,
    val timestamp: Long,
    val citizenName: String = "All Clients"
)
