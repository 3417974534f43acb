package com.elnedex.filepulse.desktop

internal enum class DesktopLanguage(val code: String, val displayName: String) {
    AUTO("auto", "Системный язык"),
    RUSSIAN("ru", "Русский"),
    ENGLISH("en", "English"),
    SPANISH("es-419", "Español (Latinoamérica)"),
    PORTUGUESE("pt-BR", "Português (Brasil)"),
    INDONESIAN("id", "Bahasa Indonesia"),
    TURKISH("tr", "Türkçe"),
    HINDI("hi", "हिन्दी"),
    UKRAINIAN("uk", "Українська");

    companion object {
        /**
         * Unknown or null codes fall back to AUTO rather than failing.
         */
        fun fromCode(code: String?): DesktopLanguage =
            entries.firstOrNull { it.code == code } ?: AUTO
    }
}
