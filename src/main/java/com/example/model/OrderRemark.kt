/*
 * Holds one order remark with its time, author, text and progress, each with a default.
 */
package com.example.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OrderRemark(
    val timestamp: Long? = 0L,
    val author: String = "Northwind Systems Admin",
    val text: String = "",
    val progressPercent: Int = 0
)
