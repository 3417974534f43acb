/*
 * Checks mapping from os.name strings to a platform, the text of the Linux autostart entry, and
 * that updateStartup writes or removes that entry only when jpackage.app-path names a launcher.
 * Tests change user.home and jpackage.app-path, so restore resets both after each one.
 */
package com.elnedex.filepulse.desktop

import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class DesktopPlatformTest {
    private val home = System.getProperty("user.home")

    @AfterEach
    fun restore() {
        System.setProperty("user.home", home)
        System.clearProperty("jpackage.app-path")
    }

    @Test
    fun `operating system names map to the platform`() {
        assertEquals(DesktopOperatingSystem.WINDOWS, detectDesktopOperatingSystem("Windows 11"))
        assertEquals(DesktopOperatingSystem.LINUX, detectDesktopOperatingSystem("Linux"))
        // macOS has no platform of its own and maps to OTHER.
        assertEquals(DesktopOperatingSystem.OTHER, detectDesktopOperatingSystem("Mac OS X"))
    }

    @Test
    fun `autostart entry escapes the launcher for Exec`() {
        val entry = linuxAutostartEntry(Path.of("/opt/a\"b%c\\d"))
        // The path /opt/a"b%c\d must become Exec="/opt/a\"b%%c\\d": quotes and backslashes get a
        // backslash, % is doubled, and the whole path is quoted. The entry is passed as the
        // assertion message for diagnosis.
        assertTrue(entry.lines().contains("Exec=\"/opt/a\\\"b%%c\\\\d\""), entry)
        assertTrue(entry.startsWith("[Desktop Entry]\nType=Application"))
    }

    @Test
    fun `start with the system writes the Linux autostart entry only for a packaged launcher`(@TempDir dir: Path) {
        // Runs only on Linux without XDG_CONFIG_HOME, so the entry goes under
        // user.home/.config/autostart, which points into the temp dir.
        assumeTrue(DesktopPlatform.isLinux && System.getenv("XDG_CONFIG_HOME").isNullOrBlank())
        System.setProperty("user.home", dir.toString())
        val entry = dir.resolve(".config/autostart/filepulse-desktop.desktop")
        // Without jpackage.app-path there is no launcher, so enabling returns false and writes
        // nothing.
        assertFalse(DesktopPlatform.updateStartup(true))
        assertFalse(Files.exists(entry))

        val launcher = Files.createFile(dir.resolve("FilePulse"))
        System.setProperty("jpackage.app-path", launcher.toString())
        assertTrue(DesktopPlatform.updateStartup(true))
        assertEquals(linuxAutostartEntry(launcher), Files.readString(entry))
        // Disabling returns true and deletes the file that was written.
        assertTrue(DesktopPlatform.updateStartup(false))
        assertFalse(Files.exists(entry))
    }
}
