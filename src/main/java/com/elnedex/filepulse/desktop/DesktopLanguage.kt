package com.elnedex.filepulse.desktop

enum class DesktopLanguage(
    val code: String,
    val displayName: String,
) {
    AUTO("auto", "Системный язык"),
    RUSSIAN("ru", "Русский"),
    ENGLISH("en", "English"),
    SPANISH("es-419", "Español (Latinoamérica)"),
    PORTUGUESE("pt-BR", "Português (Brasil)"),
    INDONESIAN("id", "Bahasa Indonesia"),
    TURKISH("tr", "Türkçe"),
    HINDI("hi", "हिन्दी"),
    UKRAINIAN("uk", "Українська"),
    BELARUSIAN("be", "Беларуская"),
    SERBIAN("sr", "Српски");

    companion object {
        /**
         * Unknown, null or unlisted codes fall back to AUTO, so a stale saved setting never fails
         * to load; matching is exact and case-sensitive.
         *
         * Unknown or null codes fall back to AUTO rather than failing.
         */
        fun fromCode(code: String?) = entries.firstOrNull { it.code == code } ?: AUTO
    }
}
