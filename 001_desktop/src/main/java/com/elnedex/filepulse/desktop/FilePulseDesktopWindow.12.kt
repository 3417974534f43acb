/*
 * Builds the parts of a desktop window: rounded info cards, a phone-setup card with two app-store
 * QR codes, and a live gradient hero area. The window reads the ambient animation settings from
 * per-user Preferences when it is built. It passes them to the gradient panel. Saving writes every
 * key back and then updates both the window's copy and the panel's copy. Labels in the settings UI
 * resolve through a small Russian, Ukrainian or English lookup.
 */
package com.elnedex.filepulse.desktop

import java.awt.Color
import java.awt.Component
import java.awt.Dimension
import java.awt.Font
import java.awt.GridLayout
import java.util.prefs.Preferences
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.ImageIcon
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextArea
import javax.swing.border.EmptyBorder

private class FilePulseDesktopWindow : JFrame() {
    private val preferences = Preferences.userNodeForPackage(FilePulseDesktopWindow::class.java)
    /**
     * Kotlin runs property initializers in declaration order, so preferences must stay above this
     * line; otherwise loadAmbientSettings would read an uninitialized field.
     */
    private var ambientSettings = loadAmbientSettings()
    /**
     * Starts from the loaded settings; persistAmbientSettings later replaces its ambientSettings
     * so the hero redraws with saved values.
     */
    private val ambientHero = AmbientGradientPanel(ambientSettings, true)

    /**
     * The vertical glue before the status label takes up the spare height, so the status sits at
     * the card's bottom edge while the title block stays at the top.
     */
    private fun infoCard(title: String, subtitle: String, body: String, status: String, statusColor: Color): JPanel = RoundedPanel().apply {
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
        border = EmptyBorder(24, 24, 24, 24)
        add(JLabel(title).applyTextStyle(21f, DesktopTheme.textPrimary, Font.BOLD))
        add(Box.createVerticalStrut(5))
        add(JLabel(subtitle).applyTextStyle(13f, DesktopTheme.textSecondary))
        add(Box.createVerticalStrut(22))
        add(wrappedBody(body))
        add(Box.createVerticalGlue())
        add(JLabel(status).applyTextStyle(13f, statusColor, Font.BOLD))
    }

    private fun androidDeviceCard(): JPanel = RoundedPanel().apply {
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
        border = EmptyBorder(24, 24, 20, 24)
        add(JLabel("Android-устройство").applyTextStyle(21f, DesktopTheme.textPrimary, Font.BOLD))
        add(Box.createVerticalStrut(5))
        add(JLabel("FilePulse 4.0.6r или новее").applyTextStyle(13f, DesktopTheme.textSecondary))
        add(Box.createVerticalStrut(18))
        add(wrappedBody("На телефоне откройте «Отправить файлы» → P2P либо «Получить файлы» → «Получить через P2P»."))
        add(Box.createVerticalStrut(18))
        add(JLabel("Скачать FilePulse").applyTextStyle(14f, DesktopTheme.textPrimary, Font.BOLD).apply { alignmentX = Component.LEFT_ALIGNMENT })
        add(Box.createVerticalStrut(10))
        // GridLayout(1, 2, 14, 0) gives the two store codes equal-width columns with a 14-pixel
        // gap. The 158-pixel maximum height stops the vertical BoxLayout from stretching the row
        // when the card grows.
        add(JPanel(GridLayout(1, 2, 14, 0)).apply {
            isOpaque = false
            alignmentX = Component.LEFT_ALIGNMENT
            maximumSize = Dimension(Int.MAX_VALUE, 158)
            add(storeQrCard("Google Play", "https://play.google.com/store/apps/details?id=com.elnedex.filepulse"))
            add(storeQrCard("RuStore", "https://www.rustore.ru/catalog/app/com.elnedex.filepulse"))
        })
        add(Box.createVerticalGlue())
        add(JLabel("Отсканируйте QR-код камерой телефона").applyTextStyle(12f, DesktopTheme.accentEnd, Font.BOLD))
    }

    private fun storeQrCard(storeName: String, url: String): JPanel = JPanel().apply {
        isOpaque = false
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
        // The QR image is produced from the store URL at size 118 and centered above its store
        // name.
        add(JLabel(ImageIcon(createQr(url, 118))).apply { alignmentX = Component.CENTER_ALIGNMENT })
        add(Box.createVerticalStrut(7))
        add(JLabel(storeName).applyTextStyle(12f, DesktopTheme.textPrimary, Font.BOLD).apply { alignmentX = Component.CENTER_ALIGNMENT })
    }

    /**
     * Uses a read-only, transparent, borderless JTextArea so long text wraps at word boundaries
     * like a label. rows = 3 sets the preferred height. The 68-pixel maximum keeps BoxLayout from
     * giving it extra vertical space.
     */
    private fun wrappedBody(text: String): JTextArea = JTextArea(text).apply {
        isEditable = false
        isOpaque = false
        lineWrap = true
        wrapStyleWord = true
        font = DesktopTheme.font(13f)
        foreground = DesktopTheme.textSecondary
        border = null
        alignmentX = Component.LEFT_ALIGNMENT
        maximumSize = Dimension(Int.MAX_VALUE, 68)
        rows = 3
    }

    private fun loadAmbientSettings(): DesktopAmbientSettings {
        // The stored palette name is kept as-is even when it has no preset. Only the default
        // colors fall back to the aurora preset.
        val palette = preferences.get("ambient_palette", "aurora")
        val fallback = DesktopAmbientPalettes.presets[palette] ?: DesktopAmbientPalettes.presets.getValue("aurora")
        return DesktopAmbientSettings(
            enabled = preferences.getBoolean("ambient_enabled", true),
            palette = palette,
            primary = Color(preferences.getInt("ambient_primary", fallback.first.rgb), true),
            secondary = Color(preferences.getInt("ambient_secondary", fallback.second.rgb), true),
            sizePercent = preferences.getInt("ambient_size", 100),
            speedPercent = preferences.getInt("ambient_speed", 100),
        ).normalized()
    }

    /**
     * Normalizes first so that the values written to Preferences, the field and the hero panel are
     * identical.
     */
    private fun persistAmbientSettings(settings: DesktopAmbientSettings) {
        val normalized = settings.normalized()
        preferences.putBoolean("ambient_enabled", normalized.enabled)
        preferences.put("ambient_palette", normalized.palette)
        preferences.putInt("ambient_primary", normalized.primary.rgb)
        preferences.putInt("ambient_secondary", normalized.secondary.rgb)
        preferences.putInt("ambient_size", normalized.sizePercent)
        preferences.putInt("ambient_speed", normalized.speedPercent)
        ambientSettings = normalized
        ambientHero.ambientSettings = normalized
    }

    /**
     * Russian text is returned directly. For Ukrainian, the Russian string is the lookup key, and
     * any string without an entry falls back to the English text. Every other language gets the
     * English text. For example, with Ukrainian active, ("Отмена", "Cancel") gives "Скасувати".
     */
    private fun ambientText(russian: String, english: String): String =
        when (DesktopI18n.effectiveLanguage()) {
            DesktopLanguage.RUSSIAN -> russian
            DesktopLanguage.UKRAINIAN -> when (russian) {
                "Своя палитра" -> "Власна палітра"
                "Бирюзовый" -> "Бірюзовий"
                "Первый цвет" -> "Перший колір"
                "Эмбиент-анимация" -> "Ембієнт-анімація"
                "Большой" -> "Великий"
                "Розовый" -> "Рожевий"
                "Настройки эмбиент-анимации" -> "Налаштування ембієнт-анімації"
                "Первый и второй цвет" -> "Перший і другий колір"
                "Фирменная палитра" -> "Фірмова палітра"
                "Предпросмотр" -> "Попередній перегляд"
                "Медленно" -> "Повільно"
                "Фиолетовый" -> "Фіолетовий"
                "Средний" -> "Середній"
                "Скорость" -> "Швидкість"
                "Цвет" -> "Колір"
                "Быстро" -> "Швидко"
                "Сохранить" -> "Зберегти"
                "Синий" -> "Синій"
                "Обычно" -> "Звичайно"
                "Второй цвет" -> "Другий колір"
                "Отмена" -> "Скасувати"
                "Размер" -> "Розмір"
                "Эмбиент-градиент" -> "Ембієнт-градієнт"
                "Настройте живой градиент в верхней зоне экрана передачи" -> "Налаштуйте живий градієнт у верхній зоні екрана передавання"
                "Маленький" -> "Малий"
                else -> english
            }
            else -> english
        }

    /**
     * Formats only the red, green and blue channels, so alpha is dropped. For example, Color(255,
     * 128, 0) becomes "#FF8000".
     */
    private fun colorHex(color: Color): String = "#%02X%02X%02X".format(color.red, color.green, color.blue)
}
