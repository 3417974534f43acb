/*
 * Maps stored string codes to theme modes, and null or unknown codes fall back to SYSTEM.
 */
package com.elnedex.filepulse.desktop

enum class DesktopThemeMode(val code: String) {
    SYSTEM("system"),
    DARK("dark"),
    LIGHT("light");

    companion object {
        fun fromCode(code: String?): DesktopThemeMode = entries.firstOrNull { it.code == code } ?: SYSTEM
    }
}
