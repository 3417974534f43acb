/*
 * Checks how DesktopI18n picks its strings: an explicit language selects that table, AUTO follows
 * the default Locale with English as fallback, and saved codes parse exactly. Both the language
 * and the default Locale are process-wide, so restore puts both back after each test.
 */
package com.elnedex.filepulse.desktop

import java.util.Locale
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DesktopI18nTest {
    /**
     * Captured when the test instance is built, before any test changes the default.
     */
    private val locale = Locale.getDefault()

    @AfterEach
    fun restore() {
        DesktopI18n.language = DesktopLanguage.AUTO
        Locale.setDefault(locale)
    }

    @Test
    fun `Belarusian and Serbian get their own tables and secondary strings`() {
        DesktopI18n.language = DesktopLanguage.BELARUSIAN
        assertEquals("Налады", DesktopI18n.copy.settingsTitle)
        assertEquals("Капіяваць код", DesktopI18n.copyCode)
        // This string is not translated in the Belarusian table, so it stays in English.
        assertEquals("Public relay", DesktopI18n.publicRelay)
        assertEquals("Выбрана файлаў: 3", DesktopI18n.selectedFilesCount(3))
        assertEquals("Прылада", DesktopI18n.deviceType("laptop"))
        assertEquals("Српски", DesktopI18n.languageName(DesktopLanguage.SERBIAN))

        DesktopI18n.language = DesktopLanguage.SERBIAN
        assertEquals("Пренос датотека", DesktopI18n.copy.mainTitle)
        assertEquals("Откажи пренос", DesktopI18n.cancelTransfer)
        assertEquals("Рачунар", DesktopI18n.deviceType("computer"))
    }

    @Test
    fun `AUTO follows the system locale and falls back to English`() {
        Locale.setDefault(Locale.forLanguageTag("be-BY"))
        assertEquals(DesktopLanguage.BELARUSIAN, DesktopI18n.effectiveLanguage())
        // Under AUTO, the name of AUTO itself is given in the effective language, here Belarusian.
        assertEquals("Сістэмная мова", DesktopI18n.languageName(DesktopLanguage.AUTO))
        Locale.setDefault(Locale.forLanguageTag("id"))
        assertEquals(DesktopLanguage.INDONESIAN, DesktopI18n.effectiveLanguage())
        Locale.setDefault(Locale.GERMANY)
        // German has no table of its own, so AUTO falls back to English for both the count format
        // and the copy.
        assertEquals("Files selected: 2", DesktopI18n.selectedFilesCount(2))
        assertEquals("Settings", DesktopI18n.copy.settingsTitle)
    }

    @Test
    fun `saved language codes resolve exactly and unknown ones fall back to AUTO`() {
        assertEquals(DesktopLanguage.SERBIAN, DesktopLanguage.fromCode("sr"))
        // Matching is case-sensitive: "SR" does not match "sr" and falls back to AUTO, as null
        // does.
        assertEquals(DesktopLanguage.AUTO, DesktopLanguage.fromCode("SR"))
        assertEquals(DesktopLanguage.AUTO, DesktopLanguage.fromCode(null))
    }
}
