/*
 * Selectable app languages, each with a code, native-script name and flag.
 */
package com.example.utils

enum class AppLanguage(val code: String, val displayName: String, val flag: String) {
    ENGLISH("en", "English", "🇬🇧"),
    BENGALI("bn", "বাংলা", "🇮🇳"),
    HINDI("hi", "हिन्दी", "🇮🇳")
}
