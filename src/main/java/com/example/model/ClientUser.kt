/*
 * Holds one client account's identity, contact and admin details; every property has a default, so
 * any of them may be absent.
 */
package com.example.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ClientUser(
    val id: String = "",
    val clientId: String = "",
    val password: String = "",
    val name: String = "",
    val phone: String = "",
    val email: String = "",
    val companyName: String = "",
    val isAdmin: Boolean = false,
    val createdAt: Long? = 0L
)
