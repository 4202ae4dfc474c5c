/*
 * Holds an order id, status, integer progress and remark text, all non-null.
 */
package com.example.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateOrderRequest(
    val orderId: String,
    val status: String,
    val progress: Int,
    val remarkText: String
)
