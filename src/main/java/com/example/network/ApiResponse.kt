/*
 * Reply envelope shared by every backend call: a success flag, an optional message and optional
 * payload fields.
 */
package com.example.network

import com.example.model.AdSettings
import com.example.model.AppVersionInfo
import com.example.model.ClientUser
import com.example.model.ServiceItem
import com.example.model.ServiceOrder
import com.squareup.moshi.JsonClass

/**
 * Every property has a default, so a reply with any subset of these keys still decodes.
 */
@JsonClass(generateAdapter = true)
data class ApiResponse(
    val success: Boolean = false,
    val message: String? = null,
    val user: ClientUser? = null,
    val service: ServiceItem? = null,
    val services: List<ServiceItem>? = null,
    val order: ServiceOrder? = null,
    val orders: List<ServiceOrder>? = null,
    val client: ClientUser? = null,
    val clients: List<ClientUser>? = null,
    val appVersion: AppVersionInfo? = null,
    val adSettings: AdSettings? = null
)
