/*
 * Holds one service order with client, service, payment, status, progress and remarks, every field
 * defaulted so an empty instance can be built.
 */
package com.example.model

import com.squareup.moshi.JsonClass

/**
 * Moshi generates this class's JSON adapter, and properties missing from the JSON take these
 * defaults. Only the two timestamps accept an explicit JSON null.
 */
@JsonClass(generateAdapter = true)
data class ServiceOrder(
    val id: String = "",
    val invoiceNumber: String = "",
    val clientId: String = "",
    val clientName: String = "",
    val clientPhone: String = "",
    val serviceId: String = "",
    val serviceTitle: String = "",
    val priceAmount: Double = 0.0,
    val projectPurpose: String = "",
    val paymentMethod: String = "UPI / Online Payment",
    val paymentStatus: String = "PAID",
    val orderStatus: OrderStatus = OrderStatus.PENDING,
    val progressPercentage: Int = 10,
    val remarks: List<OrderRemark> = emptyList(),
    val createdAt: Long? = 0L,
    val lastUpdated: Long? = 0L
)
