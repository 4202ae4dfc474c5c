/*
 * Pairs a success flag with ad settings, which may be null.
 */
package com.example.model

data class AdSettingsResponse(
    val success: Boolean,
    val adSettings: AdSettings?
)
