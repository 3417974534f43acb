/*
 * Shows and saves the app's settings dialog, using a Preferences node shared with the rest of the
 * window. Each control starts from a stored preference or the current theme and language, so
 * closing the dialog without pressing Done changes nothing except the receive-folder field it
 * shares with the window. A local update function shows or hides the relay controls and resizes
 * their card whenever the P2P switch or relay mode changes. When Done is pressed, the handler
 * checks the custom relay URL and writes every preference. It then tries to update startup
 * registration, closes the dialog, and relaunches the interface if the theme, language or P2P
 * setting changed.
 */
package com.elnedex.filepulse.desktop

import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Font
import java.awt.GridBagLayout
import java.nio.file.Paths
import java.util.prefs.Preferences
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JCheckBox
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextField
import javax.swing.border.EmptyBorder

internal class FilePulseDesktopWindow : JFrame() {
    /**
     * One preferences node keyed by this class's package holds every key read and written below;
     * the defaults passed to getBoolean and get apply whenever a key has never been stored.
     */
    private val preferences = Preferences.userNodeForPackage(FilePulseDesktopWindow::class.java)
    /**
     * The dialog puts this same field into its folder row, so typing there edits the window's
     * field directly; the path is only stored when Done is pressed.
     */
    private val settingsDestination: JTextField
    /**
     * Done copies the tray switch's final value into this checkbox, so the window matches the
     * stored "minimize_to_tray" preference.
     */
    private val minimizeToTray: JCheckBox

    // Builds the settings dialog; the chosen values are stored only when "Done" is pressed.
    private fun showSimpleSettings() {
        // The combo's labels come in a fixed order (system, dark, light), and Done looks up
        // themeModes[selectedIndex]. The entries must therefore follow that same order.
        val themeModes = DesktopThemeMode.entries
        val themeCombo = AppComboBox(
            arrayOf(getCopy().systemTheme, getCopy().darkTheme, getCopy().lightTheme),
        ).apply {
            // indexOf gives -1 when the current mode is not in the list; coerceAtLeast(0) then
            // selects the first item instead of leaving nothing selected, which would break the
            // lookup in Done.
            selectedIndex = themeModes.indexOf(DesktopTheme.mode).coerceAtLeast(0)
        }
        val languages = DesktopLanguage.entries
        val languageCombo = AppComboBox(
            languages.map(DesktopI18n::languageName).toTypedArray(),
        ).apply {
            // Same guard as the theme combo: an unknown current language falls back to the first
            // entry, so Done's languages[selectedIndex] always has a valid index.
            selectedIndex = languages.indexOf(DesktopI18n.language).coerceAtLeast(0)
        }
        // The stored defaults differ by switch: tray and notifications start on when unset, while
        // open-folder, startup and full access start off.
        val traySwitch = AppToggleSwitch(preferences.getBoolean("minimize_to_tray", true)).apply {
            accessibleContext?.accessibleName = getCopy().minimizeToTray
        }
        val openFolderSwitch = AppToggleSwitch(preferences.getBoolean("open_folder_after_receive", false)).apply {
            accessibleContext?.accessibleName = DesktopI18n.openFolderAfterReceive
        }
        val startupSwitch = AppToggleSwitch(preferences.getBoolean("start_with_windows", false)).apply {
            accessibleContext?.accessibleName = DesktopI18n.startWithWindows
        }
        val notificationsSwitch = AppToggleSwitch(preferences.getBoolean("transfer_notifications", true)).apply {
            accessibleContext?.accessibleName = DesktopI18n.transferNotifications
        }
        val fullAccessSwitch = AppToggleSwitch(preferences.getBoolean("full_file_access", false)).apply {
            accessibleContext?.accessibleName = "Полный доступ к файловой системе Windows"
            toolTipText = "Разрешает другим устройствам FilePulse просматривать доступные диски этого компьютера"
        }
        // Unlike the other switches, the starting state comes from experimentalP2pEnabled(). Done
        // calls the same function again to detect a change.
        val experimentalP2pSwitch = AppToggleSwitch(experimentalP2pEnabled()).apply {
            accessibleContext?.accessibleName = localized(
                "Экспериментальный P2P",
                "Експериментальний P2P",
            )
            toolTipText = localized(
                "Может работать нестабильно или быть недоступен в некоторых странах",
                "Може працювати нестабільно або бути недоступним у деяких країнах",
            )
        }
        // This button opens its own ambient settings right away, separately from the Done handler.
        val ambientButton = secondaryButton(ambientText("Настроить", "Configure")).apply {
            preferredSize = Dimension(122, 40)
            addActionListener { showAmbientSettings() }
        }
        val relayModeCombo = AppComboBox(
            arrayOf(DesktopI18n.publicRelay, DesktopI18n.customRelay),
        ).apply {
            // Any stored mode other than "custom", including a missing key, selects index 0.
            selectedIndex = if (preferences.get("p2p_relay_mode", "public") == "custom") 1 else 0
            preferredSize = Dimension(200, 40)
        }
        val relayUrlField = JTextField(preferences.get("p2p_relay_url", "")).also { field ->
            applyFieldStyle(field)
            field.toolTipText = DesktopI18n.relayUrlExample
        }
        val relayUrlPanel = JPanel(BorderLayout(10, 0)).apply {
            isOpaque = false
            alignmentX = Component.LEFT_ALIGNMENT
            maximumSize = Dimension(Int.MAX_VALUE, 42)
            add(JLabel(DesktopI18n.customRelayUrl).applyTextStyle(12f, DesktopTheme.textSecondary, Font.BOLD), BorderLayout.WEST)
            add(relayUrlField, BorderLayout.CENTER)
        }
        // Declared lateinit because updateRelayControls refers to the card, which is only built
        // further down. The function must not run before the assignment inside the card's apply
        // block, or it throws UninitializedPropertyAccessException.
        lateinit var relaySettingsCard: RoundedPanel
        // Shows the relay controls only while P2P is on, and the URL row only for a custom relay.
        fun updateRelayControls() {
            val experimentalP2pEnabled = experimentalP2pSwitch.isSelected
            relayModeCombo.isEnabled = experimentalP2pEnabled
            // The URL row is shown only when both conditions hold. For example, P2P on with index
            // 1 selected makes the card 155 high, shows the URL row and focuses the field; P2P on
            // with the public relay gives 113 and hides the row.
            val customRelay = experimentalP2pEnabled &&
                relayModeCombo.selectedIndex == 1
            relayUrlPanel.isVisible = customRelay
            if (experimentalP2pEnabled) {
                val relayHeight = if (customRelay) 155 else 113
                relaySettingsCard.preferredSize = Dimension(530, relayHeight)
                relaySettingsCard.maximumSize = Dimension(Int.MAX_VALUE, relayHeight)
            } else {
                // With P2P off, only the maximum height is capped at 58, which leaves room for
                // just the header row of the card.
                relaySettingsCard.maximumSize = Dimension(Int.MAX_VALUE, 58)
            }
            // revalidate makes BoxLayout recompute positions after the visibility and size changes
            // above; repaint redraws the card with them.
            relaySettingsCard.revalidate()
            relaySettingsCard.repaint()
            if (customRelay) {
                relayUrlField.requestFocusInWindow()
            }
        }
        // Both listeners run the same update, so the card follows every change to either control.
        relayModeCombo.addActionListener { updateRelayControls() }
        experimentalP2pSwitch.addActionListener { updateRelayControls() }
        val relayHelpButton = secondaryButton("?").apply {
            preferredSize = Dimension(42, 40)
            toolTipText = DesktopI18n.relayHelp
            accessibleContext?.accessibleName = DesktopI18n.relayHelp
            addActionListener { showRelayHelp() }
        }

        val dialog = themedDialog(getCopy().settings, getCopy().settingsTitle, getCopy().settingsDescription, null)
        dialog.isResizable = true
        val content = JPanel().apply {
            isOpaque = false
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
            border = EmptyBorder(0, 24, 20, 24)
            // The content is taller than the 610-high scroll pane below, so the settings scroll
            // vertically. Horizontal scrolling is turned off, so the width has to fit.
            preferredSize = Dimension(590, 745)
        }

        content.add(settingsCard().apply {
            preferredSize = Dimension(530, 102)
            // Each card's maximum height equals its preferred height, so the vertical BoxLayout
            // does not stretch cards when the dialog is resized.
            maximumSize = Dimension(Int.MAX_VALUE, 102)
            add(JLabel(getCopy().receiveFolder).applyTextStyle(13f, DesktopTheme.textPrimary, Font.BOLD).apply {
                alignmentX = Component.LEFT_ALIGNMENT
            })
            add(Box.createVerticalStrut(10))
            val destinationRow = JPanel(BorderLayout(10, 0)).apply {
                isOpaque = false
                alignmentX = Component.LEFT_ALIGNMENT
                maximumSize = Dimension(Int.MAX_VALUE, 42)
                applyFieldStyle(settingsDestination)
                add(settingsDestination, BorderLayout.CENTER)
                add(secondaryButton(getCopy().changeFolder).apply {
                    // chooseDestination receives the shared field and fills it in. Nothing is
                    // stored until Done.
                    addActionListener { chooseDestination(settingsDestination) }
                }, BorderLayout.EAST)
            }
            add(destinationRow)
        })

        content.add(Box.createVerticalStrut(12))
        content.add(settingsCard(padding = EmptyBorder(3, 16, 3, 12)).apply {
            preferredSize = Dimension(530, 275)
            maximumSize = Dimension(Int.MAX_VALUE, 275)
            add(settingsControlRow(DesktopI18n.openFolderAfterReceive, openFolderSwitch))
            add(settingsCardDivider())
            add(settingsControlRow(getCopy().minimizeToTray, traySwitch))
            add(settingsCardDivider())
            add(settingsControlRow(DesktopI18n.startWithWindows, startupSwitch))
            add(settingsCardDivider())
            add(settingsControlRow(DesktopI18n.transferNotifications, notificationsSwitch))
            add(settingsCardDivider())
            add(settingsControlRow("Полный доступ к файлам Windows", fullAccessSwitch))
        })

        content.add(Box.createVerticalStrut(12))
        content.add(settingsCard(padding = EmptyBorder(3, 16, 3, 12)).apply {
            preferredSize = Dimension(530, 170)
            maximumSize = Dimension(Int.MAX_VALUE, 170)
            add(settingsControlRow(getCopy().theme, themeCombo))
            add(settingsCardDivider())
            add(settingsControlRow(getCopy().language, languageCombo))
            add(settingsCardDivider())
            add(settingsControlRow(
                ambientText("Эмбиент-градиент", "Ambient gradient"),
                ambientButton,
            ))
        })

        content.add(Box.createVerticalStrut(12))
        content.add(settingsCard().apply {
            // The card is assigned here, before updateRelayControls runs at the end of this same
            // apply block, which meets the lateinit requirement.
            relaySettingsCard = this
            add(JPanel(BorderLayout(12, 0)).apply {
                isOpaque = false
                alignmentX = Component.LEFT_ALIGNMENT
                maximumSize = Dimension(Int.MAX_VALUE, 58)
                add(JPanel().apply {
                    isOpaque = false
                    layout = BoxLayout(this, BoxLayout.Y_AXIS)
                    add(JLabel(localized(
                        "Экспериментальное",
                        "Експериментальне",
                    )).applyTextStyle(13f, DesktopTheme.textPrimary, Font.BOLD))
                    add(JLabel(
                        "<html><div style='width:350px'>${
                            localized(
                                "P2P-приём и передача. Может не работать в некоторых странах.",
                                "P2P-приймання й передавання. Може не працювати в деяких країнах.",
                            )
                        }</div></html>",
                    ).applyTextStyle(11f, DesktopTheme.textSecondary))
                }, BorderLayout.CENTER)
                add(JPanel(GridBagLayout()).apply {
                    isOpaque = false
                    add(experimentalP2pSwitch)
                }, BorderLayout.EAST)
            })
            add(settingsCardDivider())
            add(JPanel(BorderLayout(18, 0)).apply {
                isOpaque = false
                alignmentX = Component.LEFT_ALIGNMENT
                preferredSize = Dimension(498, 72)
                maximumSize = Dimension(Int.MAX_VALUE, 72)
                border = EmptyBorder(7, 0, 7, 0)

                add(JPanel().apply {
                    isOpaque = false
                    layout = BoxLayout(this, BoxLayout.Y_AXIS)
                    add(JLabel(DesktopI18n.relaySettingsTitle).applyTextStyle(13f, DesktopTheme.textPrimary, Font.BOLD))
                    add(Box.createVerticalStrut(4))
                    add(JLabel("<html><div style='width:235px'>${DesktopI18n.relaySettingsDescription}</div></html>").applyTextStyle(
                        11f,
                        DesktopTheme.textSecondary,
                    ))
                }, BorderLayout.CENTER)

                add(JPanel(GridBagLayout()).apply {
                    isOpaque = false
                    add(JPanel(FlowLayout(FlowLayout.RIGHT, 8, 0)).apply {
                        isOpaque = false
                        add(relayModeCombo)
                        add(relayHelpButton)
                    })
                }, BorderLayout.EAST)
            })
            add(Box.createVerticalStrut(12))
            add(relayUrlPanel)
            // The first call sizes the card and sets visibility from the loaded preferences;
            // afterwards only the listeners call it.
            updateRelayControls()
        })

        dialog.add(darkStyle(JScrollPane(content)).apply {
            border = null
            preferredSize = Dimension(630, 610)
            horizontalScrollBarPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
            verticalScrollBar.unitIncrement = 18
        }, BorderLayout.CENTER)

        val actions = JPanel(FlowLayout(FlowLayout.RIGHT, 0, 0)).apply {
            isOpaque = false
            border = BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 0, 0, 0, DesktopTheme.line),
                EmptyBorder(14, 24, 16, 24),
            )
        }
        val doneButton = GradientButton(getCopy().done).apply {
            preferredSize = Dimension(104, 42)
            addActionListener {
                // The relay URL is checked first, so an invalid custom URL stops the handler
                // before any preference is written.
                val customRelay = relayModeCombo.selectedIndex == 1
                val relayUrl = if (customRelay) {
                    // validateRelayUrl signals rejection with null, and the check below relies on
                    // that.
                    validateRelayUrl(relayUrlField.text)
                } else {
                    null
                }
                if (customRelay && relayUrl == null) {
                    relayUrlField.requestFocusInWindow()
                    showError(DesktopI18n.invalidRelayUrl)
                    // The early return keeps the dialog open with focus on the URL field, so the
                    // user can correct it.
                    return@addActionListener
                }

                // Paths.get may throw on malformed text; runCatching skips storing the folder in
                // that case, while the rest of the settings are still saved.
                runCatching { Paths.get(settingsDestination.text.trim()) }.onSuccess(::persistDestination)
                minimizeToTray.isSelected = traySwitch.isSelected
                preferences.putBoolean("minimize_to_tray", traySwitch.isSelected)
                preferences.putBoolean("open_folder_after_receive", openFolderSwitch.isSelected)
                preferences.putBoolean("transfer_notifications", notificationsSwitch.isSelected)
                preferences.putBoolean("full_file_access", fullAccessSwitch.isSelected)
                // The old P2P state is read before the new value is written below, so the
                // comparison reflects a real change.
                val previousExperimentalP2p = experimentalP2pEnabled()
                val experimentalP2pChanged =
                    experimentalP2pSwitch.isSelected != previousExperimentalP2p
                preferences.putBoolean(
                    "experimental_p2p_enabled",
                    experimentalP2pSwitch.isSelected,
                )
                preferences.put(
                    "p2p_relay_mode",
                    if (customRelay) "custom" else "public",
                )
                // The URL is written only for a valid custom relay. Picking the public relay
                // leaves any earlier stored URL in place.
                relayUrl?.let { preferences.put("p2p_relay_url", it) }
                // The switch is compared with the stored value, so updateWindowsStartup is called
                // only on an actual change. For example, stored false, switch on, update returns
                // false: the preference stays false and an error is shown after the dialog closes.
                val startupChanged = startupSwitch.isSelected !=
                    preferences.getBoolean("start_with_windows", false)
                val startupUpdated = !startupChanged ||
                    updateWindowsStartup(startupSwitch.isSelected)
                if (startupUpdated) {
                    preferences.putBoolean("start_with_windows", startupSwitch.isSelected)
                }
                // Both combos were set to a non-negative index above, so these lookups stay in
                // range as long as each list matches its combo's items.
                val selectedTheme = themeModes[themeCombo.selectedIndex]
                val selectedLanguage = languages[languageCombo.selectedIndex]
                // The dialog is disposed first, so the startup error and any relaunch appear
                // without the settings dialog still open.
                dialog.dispose()
                if (!startupUpdated) {
                    showError(DesktopI18n.startupUnavailable)
                }
                // Only theme, language or P2P changes trigger a relaunch; the other toggles are
                // saved without one.
                if (
                    selectedTheme != DesktopTheme.mode ||
                    selectedLanguage != DesktopI18n.language ||
                    experimentalP2pChanged
                ) {
                    relaunchInterface(selectedTheme, selectedLanguage)
                }
            }
        }
        // Making Done the default button lets Enter run the same validation and save path.
        dialog.rootPane.defaultButton = doneButton
        actions.add(doneButton)
        dialog.add(actions, BorderLayout.SOUTH)
        showDialog(dialog)
    }

}
