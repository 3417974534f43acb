@file:JvmName("DesktopPlatformKt")

package com.elnedex.filepulse.desktop

import java.nio.file.Path

internal fun detectDesktopOperatingSystem(osName: String): DesktopOperatingSystem =
    when {
        // Windows is checked first, so a name containing both words maps to WINDOWS.
        osName.contains("Windows", ignoreCase = true) -> DesktopOperatingSystem.WINDOWS
        osName.contains("Linux", ignoreCase = true) -> DesktopOperatingSystem.LINUX
        else -> DesktopOperatingSystem.OTHER
    }

internal fun linuxAutostartEntry(launcher: Path): String {
    // Backslash is escaped first so the backslashes added for quotes are not doubled; % becomes %%
    // because Exec treats % as a field code. Example: C:\a"b%c becomes C:\\a\"b%%c.
    val escapedLauncher = launcher.toString()
        .replace("\\", "\\\\")
        .replace("\"", "\\\"")
        .replace("%", "%%")
    // trimIndent strips the leading indentation so each key starts at column zero, then one line
    // separator ends the file.
    return """
        [Desktop Entry]
        Type=Application
        Version=1.0
        Name=FilePulse Desktop
        Comment=Send and receive files with FilePulse
        Exec="$escapedLauncher"
        Terminal=false
        X-GNOME-Autostart-enabled=true
        """.trimIndent() + System.lineSeparator()
}
