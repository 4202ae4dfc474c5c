/*
 * Describes an offered app update: version code and name, user-facing texts, download URL and
 * whether updating is forced.
 */
package com.example.model

import com.squareup.moshi.JsonClass

/**
 * Moshi generates a JSON adapter; defaults fill properties absent from the JSON.
 */
@JsonClass(generateAdapter = true)
data class AppVersionInfo(
    val versionCode: Int = 6,
    val versionName: String = "v6.0",
    val updateTitle: String = "App Update Available",
    val updateNotes: String = "Please update your application to access the latest features and security updates.",
    val apkUrl: String = "https://downloads.example/app_v6.apk",
    val isForceUpdate: Boolean = true
)
