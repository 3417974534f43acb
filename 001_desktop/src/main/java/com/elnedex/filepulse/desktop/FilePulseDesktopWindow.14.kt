/*
 * Builds a settings window whose panel stacks labelled rows vertically, separated by dividers,
 * with a footer pushed to the bottom. Only the background-work checkbox is tied to storage: it
 * reads its state from the user preferences node when the panel is built and writes it back on
 * every toggle. The destination field is passed to chooseDestination from its button.
 */
package com.elnedex.filepulse.desktop

import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.Font
import java.util.prefs.Preferences
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JCheckBox
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.border.EmptyBorder

final class FilePulseDesktopWindow : JFrame() {
    /**
     * Per-user preferences node keyed by this class's package, so the stored flag survives
     * restarts of the program.
     */
    private val preferences = Preferences.userNodeForPackage(FilePulseDesktopWindow::class.java)

    private val settingsDestination = JTextField()
    private val minimizeToTray = JCheckBox()

    // Builds the settings panel: the destination row, the background and theme rows, and the network row.
    private fun buildSettings(): JPanel = RoundedPanel().apply {
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
        border = EmptyBorder(22, 22, 22, 22)
        add(settingsRow(
            "Папка полученных файлов",
            "Куда сохранять файлы по умолчанию",
            JPanel(BorderLayout(8, 0)).apply {
                isOpaque = false
                applyFieldStyle(settingsDestination)
                // A fixed preferred size keeps the field-plus-button row at 420 by 40, whatever
                // the length of the text.
                preferredSize = Dimension(420, 40)
                add(settingsDestination, BorderLayout.CENTER)
                add(secondaryButton("Выбрать…").apply {
                    addActionListener { chooseDestination(settingsDestination) }
                }, BorderLayout.EAST)
            }
        ))
        add(settingsDivider())
        minimizeToTray.apply {
            isOpaque = false
            foreground = DesktopTheme.textPrimary
            font = DesktopTheme.font(13f, Font.BOLD)
            // Defaults to true when the key has never been stored, so a first run starts with the
            // box checked.
            isSelected = preferences.getBoolean("minimize_to_tray", true)
            // Saved on each click rather than on close, so the choice persists even if the window
            // never closes normally.
            addActionListener { preferences.putBoolean("minimize_to_tray", isSelected) }
        }
        add(settingsRow(
            "Работа в фоне",
            "Продолжать передачу после закрытия окна",
            minimizeToTray
        ))
        add(settingsDivider())
        add(settingsRow(
            "Тема",
            "Единая тема FilePulse для Android и Windows",
            AppComboBox(arrayOf("FilePulse Dark"))
        ))
        add(settingsDivider())
        add(settingsRow(
            "Сеть",
            "Прямое соединение с защищённым relay при необходимости",
            JLabel("Автоматически").applyTextStyle(13f, DesktopTheme.success, Font.BOLD)
        ))
        // Vertical glue takes up any extra height, keeping the rows at the top and the version
        // label at the bottom.
        add(Box.createVerticalGlue())
        add(JLabel("FilePulse Desktop 4.0.6r • P2P protocol 1").applyTextStyle(12f, DesktopTheme.textSecondary))
    }

}
