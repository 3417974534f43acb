/*
 * Checks that DesktopTheme.background follows an explicit light or dark mode, and that an unknown
 * code becomes SYSTEM, which tracks the platform's dark setting. The mode is global, so it is
 * saved and restored in finally.
 */
package com.elnedex.filepulse.desktop

import java.awt.Color
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DesktopThemeTest {
    @Test
    fun `an explicit theme wins and unknown codes follow the system`() {
        val saved = DesktopTheme.mode
        try {
            DesktopTheme.mode = DesktopThemeMode.fromCode("light")
            assertEquals(Color(0xF4F6FA), DesktopTheme.background)
            DesktopTheme.mode = DesktopThemeMode.fromCode("dark")
            assertEquals(Color(0x010401), DesktopTheme.background)
            DesktopTheme.mode = DesktopThemeMode.fromCode("sepia")
            assertEquals(DesktopThemeMode.SYSTEM, DesktopTheme.mode)
            // The expected colour comes from the same platform query, so the test holds whichever
            // theme the desktop uses.
            val expected = if (DesktopPlatform.systemUsesDarkTheme()) Color(0x010401) else Color(0xF4F6FA)
            assertEquals(expected, DesktopTheme.background)
        } finally {
            DesktopTheme.mode = saved
        }
    }
}
