/*
 * A catalog service entry. Every property has a default, so JSON that lacks any key still builds,
 * with missing fields taking the values below.
 */
package com.example.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServiceItem(
    val id: String = "",
    val title: String = "",
    val description: String = "",
    val category: String = "App Development",
    val price: Double = 0.0,
    val deliveryTimeDays: Int = 7,
    val iconName: String = "code",
    val imageUrl: String = "",
    val features: List<String> = emptyList(),
    val isActive: Boolean = true
)
