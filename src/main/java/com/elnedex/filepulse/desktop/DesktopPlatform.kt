/*
 * Detects the host operating system once from the os.name property and routes each
 * platform-dependent task to a Windows, Linux or fallback branch. Startup registration uses the
 * per-user Run registry key through the reg tool on Windows and an XDG autostart entry on Linux,
 * and both need the packaged launcher path to enable startup. Dark-theme detection queries the
 * registry on Windows, and on Linux it checks environment variables before gsettings. Failures in
 * these helpers are caught and turned into false rather than thrown.
 */
@file:JvmName("DesktopPlatformKt")

package com.elnedex.filepulse.desktop

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

object DesktopPlatform {
    /**
     * Evaluated once when the object is first used; a missing os.name becomes an empty string,
     * which yields OTHER.
     */
    internal val operatingSystem = detectDesktopOperatingSystem(System.getProperty("os.name").orEmpty())

    val isWindows: Boolean
        get() = operatingSystem == DesktopOperatingSystem.WINDOWS

    val isLinux: Boolean
        get() = operatingSystem == DesktopOperatingSystem.LINUX

    val displayName: String
        get() = when (operatingSystem) {
            DesktopOperatingSystem.WINDOWS -> "Windows"
            DesktopOperatingSystem.LINUX -> "Linux"
            DesktopOperatingSystem.OTHER -> "Desktop"
        }

    val computerNameFallback: String
        get() = when (operatingSystem) {
            DesktopOperatingSystem.WINDOWS -> "Windows PC"
            DesktopOperatingSystem.LINUX -> "Linux PC"
            DesktopOperatingSystem.OTHER -> "FilePulse Desktop"
        }

    fun updateStartup(enabled: Boolean): Boolean =
        when (operatingSystem) {
            DesktopOperatingSystem.WINDOWS -> updateWindowsStartup(enabled)
            DesktopOperatingSystem.LINUX -> updateLinuxStartup(enabled)
            DesktopOperatingSystem.OTHER -> false
        }

    fun systemUsesDarkTheme(): Boolean =
        when (operatingSystem) {
            DesktopOperatingSystem.WINDOWS -> windowsUsesDarkTheme()
            DesktopOperatingSystem.LINUX -> linuxUsesDarkTheme()
            DesktopOperatingSystem.OTHER -> false
        }

    fun diagnosticsDirectory(): Path {
        if (isWindows) {
            // A blank LOCALAPPDATA is treated as unset, so the path falls back under user.home.
            val localAppData = System.getenv("LOCALAPPDATA").orEmpty().takeIf { it.isNotBlank() }
            return if (localAppData != null) {
                Paths.get(localAppData).resolve("FilePulse").resolve("diagnostics")
            } else {
                Paths.get(System.getProperty("user.home"), ".filepulse", "FilePulse", "diagnostics")
            }
        }

        // Linux and OTHER share this branch; with XDG_STATE_HOME unset and home /home/a the result
        // is /home/a/.local/state/filepulse/diagnostics.
        val stateHome = System.getenv("XDG_STATE_HOME").orEmpty().takeIf { it.isNotBlank() }
            ?.let(Paths::get)
            ?: Paths.get(System.getProperty("user.home"), ".local", "state")
        return stateHome.resolve("filepulse").resolve("diagnostics")
    }

    private fun updateWindowsStartup(enabled: Boolean): Boolean {
        val registryKey = "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Run"
        // When no packaged launcher is found, the whole function returns false before any process
        // starts; the path is quoted so spaces survive in the REG_SZ value.
        val command = if (enabled) {
            listOf(
                "reg",
                "add",
                registryKey,
                "/v",
                "FilePulse Desktop",
                "/t",
                "REG_SZ",
                "/d",
                "\"${packagedLauncher() ?: return false}\"",
                "/f",
            )
        } else {
            listOf("reg", "delete", registryKey, "/v", "FilePulse Desktop", "/f")
        }
        // Any exception, such as reg not being runnable, yields false.
        return runCatching {
            val process = ProcessBuilder(command)
                .redirectErrorStream(true)
                .start()
            // Draining the merged output before waitFor keeps the child from blocking on a full
            // pipe.
            process.inputStream.bufferedReader().use { it.readText() }
            // Removing an entry that is already absent still counts as success.
            process.waitFor() == 0 || !enabled
        }.getOrDefault(false)
    }

    /**
     * Disabling needs no launcher and succeeds even if the file never existed; enabling needs the
     * packaged launcher and overwrites any existing entry.
     */
    private fun updateLinuxStartup(enabled: Boolean): Boolean =
        runCatching {
            val configHome = System.getenv("XDG_CONFIG_HOME").orEmpty().takeIf { it.isNotBlank() }
                ?.let(Paths::get)
                ?: Paths.get(System.getProperty("user.home"), ".config")
            val autostartFile = configHome.resolve("autostart").resolve("filepulse-desktop.desktop")
            if (!enabled) {
                Files.deleteIfExists(autostartFile)
                return@runCatching true
            }
            val launcher = packagedLauncher() ?: return@runCatching false
            Files.createDirectories(autostartFile.parent)
            Files.writeString(autostartFile, linuxAutostartEntry(launcher))
            true
        }.getOrDefault(false)

    /**
     * Returns null when the property is missing or blank or does not point to a regular file, so
     * unpackaged runs cannot enable startup.
     */
    private fun packagedLauncher(): Path? =
        System.getProperty("jpackage.app-path")
            ?.takeIf { it.isNotBlank() }
            ?.let(Paths::get)
            ?.takeIf(Files::isRegularFile)
            ?.toAbsolutePath()
            ?.normalize()

    private fun windowsUsesDarkTheme(): Boolean =
        runCatching {
            val output = ProcessBuilder(
                "reg",
                "query",
                "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Themes\\Personalize",
                "/v",
                "AppsUseLightTheme",
            ).redirectErrorStream(true).start()
                .inputStream.bufferedReader().use { it.readText() }
            // Returns dark whenever the output lacks a REG_DWORD 0x1 line for AppsUseLightTheme,
            // including when the value is absent; only a thrown exception gives false.
            !Regex("AppsUseLightTheme\\s+REG_DWORD\\s+0x1", RegexOption.IGNORE_CASE).containsMatchIn(output)
        }.getOrDefault(false)

    private fun linuxUsesDarkTheme(): Boolean {
        // Either variable can short-circuit, for example GTK_THEME=Adwaita:dark returns true
        // without running gsettings.
        val environmentTheme = listOfNotNull(System.getenv("GTK_THEME"), System.getenv("COLORSCHEME"))
            .joinToString(" ")
        if (environmentTheme.contains("dark", ignoreCase = true)) return true
        return runCatching {
            // An output such as 'prefer-dark' matches; a missing gsettings binary throws and gives
            // false.
            ProcessBuilder("gsettings", "get", "org.gnome.desktop.interface", "color-scheme")
                .redirectErrorStream(true)
                .start()
                .inputStream
                .bufferedReader()
                .use { it.readText() }
                .contains("dark", ignoreCase = true)
        }.getOrDefault(false)
    }
}

/**
 * Windows is tested first, and a name containing neither word, for example "Mac OS X", maps to
 * OTHER.
 */
internal fun detectDesktopOperatingSystem(osName: String): DesktopOperatingSystem =
    when {
        osName.contains("Windows", ignoreCase = true) -> DesktopOperatingSystem.WINDOWS
        osName.contains("Linux", ignoreCase = true) -> DesktopOperatingSystem.LINUX
        else -> DesktopOperatingSystem.OTHER
    }

/**
 * Backslashes are escaped first so the backslashes added for quotes are not doubled again, and %
 * is doubled so it stays literal in the Exec line, while the surrounding quotes keep spaces in the
 * path intact.
 */
internal fun linuxAutostartEntry(launcher: Path): String {
    val escapedLauncher = launcher.toString()
        .replace("\\", "\\\\")
        .replace("\"", "\\\"")
        .replace("%", "%%")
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
