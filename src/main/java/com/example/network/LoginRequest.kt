/*
 * JSON body for the login action, carrying the client ID and password.
 */
package com.example.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginRequest(
    val clientId: String,
    val password: String
)
