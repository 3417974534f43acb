/*
 * Drives the Settings dialog as a user would. The first test checks that Done refuses a non-https
 * relay, saves every control to preferences, and relaunches the window in the chosen theme and
 * language. The second checks the ambient dialog's colour picker, Save, Cancel, and that the
 * colour survives a relaunch. Controls are found by type and position, so reordering switches or
 * combos in the dialog shifts the indexes used here. Modal dialogs are opened with clickLater and
 * fetched with dialog(), passing the dialogs already open so they are skipped.
 */
package com.elnedex.filepulse.desktop

import java.awt.Color
import java.awt.event.KeyEvent
import javax.swing.JDialog
import javax.swing.JTextArea
import javax.swing.JTextField
import javax.swing.KeyStroke
import javax.swing.SwingUtilities
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class FilePulseDesktopSettingsTest : DesktopWindowDriver() {
    /**
     * Settings is modal, so its button is clicked later and the dialog is fetched once it shows.
     */
    private fun openSettings(): JDialog {
        clickLater(window, window.copy.settingsTitle)
        return dialog()
    }

    // In the dialog's order: open folder, tray, start with the system, notifications, full access, P2P.
    private fun switches(dialog: JDialog) = all(dialog).filterIsInstance<AppToggleSwitch>().toList()

    // Theme, language, relay.
    private fun combos(dialog: JDialog) = all(dialog).filterIsInstance<AppComboBox>().toList()

    /**
     * The relay field is the only text field carrying the relay example as its tooltip.
     */
    private fun relayField(dialog: JDialog) = all(dialog).filterIsInstance<JTextField>().single { it.toolTipText == DesktopI18n.relayUrlExample }

    @Test
    fun `Done saves each control, refuses a relay without https, and relaunches in the chosen theme and language`() {
        open()
        val settings = openSettings()
        onEdt {
            // Every switch except start with the system (index 2) is flipped. From the saved map,
            // open folder goes false to true, tray true to false, notifications true to false, and
            // full access and P2P false to true.
            switches(settings).forEachIndexed { index, switch -> if (index != 2) switch.doClick() }
            // Relay combo index 1 is the mode saved as "custom" below.
            combos(settings)[2].selectedIndex = 1
            relayField(settings).text = "http://relay.example.com"
        }
        // Done with an http relay opens an error dialog over Settings, so dialog(settings) skips
        // Settings itself to find it.
        clickLater(settings, window.copy.close)
        val error = dialog(settings)
        assertTrue(onEdt { all(error).filterIsInstance<JTextArea>().any { it.text == DesktopI18n.invalidRelayUrl } })
        assertTrue(onEdt { settings.isShowing })
        // A refused Done saves nothing: the relay mode is still absent.
        assertEquals(null, preferences.get("p2p_relay_mode", null))

        val first = window
        onEdt {
            error.dispose()
            relayField(settings).text = "https://relay.example.com"
            // The theme combo lists DesktopThemeMode.entries in order. The language combo is
            // indexed by ordinal, so its items follow DesktopLanguage's declaration order.
            combos(settings)[0].selectedIndex = DesktopThemeMode.entries.indexOf(DesktopThemeMode.DARK)
            combos(settings)[1].selectedIndex = DesktopLanguage.SERBIAN.ordinal
            // Clicked inline on the event thread, because a valid Done closes the dialog rather
            // than opening a modal one.
            button(settings, window.copy.close).doClick()
        }
        // The relaunch shows a new window, and the window getter picks the newest showing one.
        waitFor("the relaunched window") { window !== first }
        assertEquals(DesktopThemeMode.DARK to DesktopLanguage.SERBIAN, DesktopTheme.mode to DesktopI18n.language)
        val saved = mapOf(
            "open_folder_after_receive" to "true", "minimize_to_tray" to "false", "transfer_notifications" to "false",
            "full_file_access" to "true", "experimental_p2p_enabled" to "true", "p2p_relay_mode" to "custom",
            "p2p_relay_url" to "https://relay.example.com/", "theme" to "dark", "language" to "sr",
        )
        // The relay URL is saved with a trailing slash added to what was typed.
        assertEquals(saved, saved.keys.associateWith { preferences.get(it, null) })
        // The relaunched header reads Serbian, and its Settings show what was saved.
        val reopened = openSettings()
        // The reopened dialog shows the saved values, with start with the system still off.
        assertEquals(listOf(true, false, false, false, true, true), onEdt { switches(reopened).map { it.isSelected } })
        assertEquals("https://relay.example.com/", onEdt { relayField(reopened).text })
    }

    @Test
    fun `ambient Save redraws the header and outlives a restart, Cancel drops edits, the picker reverts bad input and Escape gives none`() {
        open()
        val settings = openSettings()
        clickLater(settings, "Configure")
        val ambient = dialog(settings)
        // The primary colour button is the first AppButton whose text is a hex colour.
        val primary = onEdt { all(ambient).filterIsInstance<AppButton>().first { it.text.startsWith("#") } }
        val before = onEdt { primary.text }
        // The picker is modal, so it is opened later.
        SwingUtilities.invokeLater { primary.doClick() }
        // Both open dialogs are excluded, so this returns the picker.
        var picker = dialog(settings, ambient)
        onEdt {
            // The picker's first two text fields are the hex code and the red channel.
            val (hex, red) = all(picker).filterIsInstance<JTextField>().toList()
            // An unparsable hex reverts to the colour shown before.
            hex.text = "zz0000"; hex.postActionEvent()
            assertEquals(before, hex.text)
            hex.text = "#ff8800"; hex.postActionEvent()
            // #ff8800 sets the red channel to 255.
            assertEquals("255", red.text)
            red.text = "300"; red.postActionEvent()
            // 300 is out of range, so neither field changes, and the hex is shown in upper case.
            assertEquals("#FF8800" to "255", hex.text to red.text)
            // Escape goes through the root pane's key binding and closes without applying, so the
            // primary stays as before.
            picker.rootPane.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0)).actionPerformed(null)
        }
        waitFor("Escape to close the picker") { !picker.isShowing }
        assertEquals(before, onEdt { primary.text })

        SwingUtilities.invokeLater { primary.doClick() }
        picker = dialog(settings, ambient)
        onEdt {
            all(picker).filterIsInstance<JTextField>().first().apply { text = "#FF8800" }.postActionEvent()
            // Apply, unlike Escape, writes the colour back to the ambient dialog's button.
            button(picker, "Apply").doClick()
        }
        waitFor("the chosen colour") { primary.text == "#FF8800" }
        onEdt { button(ambient, "Save").doClick() }
        // Save stores the RGB int and marks the palette custom.
        assertEquals(Color(0xFF8800).rgb to "custom", preferences.getInt("ambient_primary", 0) to preferences.get("ambient_palette", null))
        // The header's gradient panel takes the new colour right after Save.
        assertEquals(Color(0xFF8800), hero().primary)

        clickLater(settings, "Configure")
        val cancelled = dialog(settings)
        onEdt {
            // Flipping the enable switch and then pressing Cancel leaves ambient enabled, both
            // saved and in the header.
            all(cancelled).filterIsInstance<AppToggleSwitch>().single().doClick()
            button(cancelled, "Cancel").doClick()
        }
        assertTrue(preferences.getBoolean("ambient_enabled", false) && hero().enabled)
        // Relaunching reads the ambient settings back from preferences.
        onEdt { launchDesktopWindow() }
        assertEquals(Color(0xFF8800), hero().primary)
    }

    /**
     * Reads the settings of the current window's first gradient panel, on the event thread.
     */
    private fun hero() = onEdt { all(window).filterIsInstance<AmbientGradientPanel>().first().ambientSettings }
}
