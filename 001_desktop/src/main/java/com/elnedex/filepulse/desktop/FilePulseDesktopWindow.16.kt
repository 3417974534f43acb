/*
 * Builds the main desktop frame and its settings and help panels, and manages the background
 * services the frame owns: a coroutine scope, stored preferences, the nearby sender and receiver,
 * device discovery and the tray icon. The helper builders create cards, rows and dividers that the
 * settings screens stack in vertical BoxLayouts. relaunchInterface tears down everything the frame
 * owns, saves and applies the new theme and language, and then schedules a fresh window. Relay
 * URLs are checked before use, and Windows startup is toggled by running reg.exe.
 */
package com.elnedex.filepulse.desktop

import java.awt.BorderLayout
import java.awt.Component
import java.awt.Desktop
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Font
import java.awt.GridBagLayout
import java.awt.GridLayout
import java.awt.SystemTray
import java.awt.TrayIcon
import java.net.URI
import java.nio.file.Files
import java.nio.file.Paths
import java.util.prefs.Preferences
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.SwingUtilities
import javax.swing.border.Border
import javax.swing.border.EmptyBorder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

internal class FilePulseDesktopWindow : JFrame() {
    // Shared coroutine scope for background desktop jobs; cancelled when the interface is relaunched.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    // Persists UI preferences such as current language and theme between application launches.
    private val preferences = Preferences.userNodeForPackage(FilePulseDesktopWindow::class.java)
    /**
     * Holds the running transfer, if any; it is null until a transfer starts, and
     * relaunchInterface cancels it.
     */
    private var transferJob: Job? = null
    // Native tray icon, removed from the system tray when the interface is relaunched.
    private var trayIcon: TrayIcon? = null
    val nearbySender = DesktopNearbySender()
    private val nearbyReceiver = DesktopNearbyReceiver()
    /**
     * This may never be assigned before a relaunch, so relaunchInterface checks isInitialized
     * before closing it.
     */
    private lateinit var deviceDiscovery: DesktopDeviceDiscovery

    // Accepts only https:// relay URLs without user info or fragment. The validated value is normalized to a trailing slash.
    private fun validateRelayUrl(raw: String): String? = runCatching {
        // Trimming first keeps surrounding spaces from making the URI constructor throw.
        val value = raw.trim()
        val uri = URI(value)
        // A failed require, a syntax error or a missing scheme gives null through runCatching,
        // because a null scheme compares as false. Plain http, a URL without a host, a user@
        // prefix or a #fragment are all rejected.
        require(
            uri.scheme.equals("https", ignoreCase = true) &&
                !uri.host.isNullOrBlank() && uri.userInfo == null && uri.fragment == null
        )
        // All trailing slashes are removed before exactly one is added, so a value ending in "//"
        // and one with no slash both end in a single "/".
        value.trimEnd('/') + "/"
    }.getOrNull()

    // Explains how to obtain and verify a custom relay endpoint.
    private fun showRelayHelp() {
        val dialog = themedDialog(
            DesktopI18n.relayHelp,
            DesktopI18n.relayHelp,
            null,
            applyTextStyle(JLabel("?"), 24f, DesktopTheme.accentEnd, Font.BOLD)
        )
        // The window is resizable so the scroll pane can grow with it.
        dialog.isResizable = true
        val panel = JPanel(BorderLayout(0, 16)).apply { isOpaque = false; border = EmptyBorder(4, 24, 22, 24) }
        val area = wrappedBody(DesktopI18n.relayHelpIntro)
        // Rows and columns only give a size hint, and the pane's fixed 760x360 preferred size
        // decides the visible area.
        area.rows = 16
        area.columns = 68
        area.foreground = DesktopTheme.textSecondary
        area.border = EmptyBorder(8, 10, 8, 10)
        val pane = darkStyle(JScrollPane(area)).apply { preferredSize = Dimension(760, 360); border = BorderFactory.createLineBorder(DesktopTheme.line) }
        panel.add(pane, BorderLayout.CENTER)
        panel.add(JPanel(FlowLayout(FlowLayout.LEFT, 8, 0)).apply {
            isOpaque = false
            add(linkButton(DesktopI18n.officialGuide, "https://docs.iroh.computer/add-a-relay"))
            add(linkButton(DesktopI18n.relayReleases, "https://github.com/n0-computer/iroh/releases"))
        }, BorderLayout.SOUTH)
        dialog.add(panel, BorderLayout.CENTER)
        showDialog(dialog)
    }

    // Opens a documentation link in the user's default browser; shows the URL as an error if browsing is unavailable.
    private fun linkButton(label: String, url: String): AppButton = secondaryButton("$label ↗").apply {
        // Any failure, such as no desktop support, no BROWSE action or an exception from browse,
        // shows the raw URL so the user can open it by hand.
        addActionListener { runCatching { require(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)); Desktop.getDesktop().browse(URI(url)) }.onFailure { showError(url) } }
    }

    // Windows-only startup registration through the Run registry key, using the launcher path from jpackage.app-path.
    private fun updateWindowsStartup(enabled: Boolean): Boolean {
        val os = System.getProperty("os.name")
        // On other systems the function returns false without starting a process.
        if (!os.contains("Windows", ignoreCase = true)) return false
        val key = "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Run"
        val name = "FilePulse Desktop"
        val command = if (enabled) {
            // If the launcher property is missing or does not point to a regular file, the
            // function returns false and nothing is registered.
            val launcher = System.getProperty("jpackage.app-path")?.takeIf { Files.isRegularFile(Paths.get(it)) } ?: return false
            listOf("reg", "add", key, "/v", name, "/t", "REG_SZ", "/d", "\"$launcher\"", "/f")
        } else listOf("reg", "delete", key, "/v", name, "/f")
        return runCatching {
            val process = ProcessBuilder(command).redirectErrorStream(true).start()
            // The merged output is read to the end before waitFor, so the child cannot stall on a
            // full output pipe.
            process.inputStream.bufferedReader().use { it.readText() }
            // Disabling always counts as success once the process runs, even if reg reports that
            // the value was not there. Enabling needs exit code 0.
            process.waitFor() == 0 || !enabled
        }.getOrDefault(false)
    }

    /**
     * An unbounded maximum size lets the card fill the full width of a vertical BoxLayout.
     */
    private fun settingsCard(padding: Border = EmptyBorder(16, 16, 16, 16)): RoundedPanel =
        RoundedPanel(DesktopTheme.panelLight, 16, DesktopTheme.line).apply {
            layout = BoxLayout(this, BoxLayout.Y_AXIS); border = padding
            alignmentX = Component.LEFT_ALIGNMENT; maximumSize = Dimension(Int.MAX_VALUE, Int.MAX_VALUE)
        }

    /**
     * The height is fixed at 54. GridBagLayout centres the control vertically in the east slot.
     */
    private fun settingsControlRow(label: String, control: Component): JPanel = JPanel(BorderLayout(20, 0)).apply {
        isOpaque = false
        preferredSize = Dimension(530, 54)
        maximumSize = Dimension(Int.MAX_VALUE, 54)
        add(applyTextStyle(JLabel(label), 13f, DesktopTheme.textPrimary, Font.BOLD), BorderLayout.CENTER)
        add(JPanel(GridBagLayout()).apply { isOpaque = false; add(control) }, BorderLayout.EAST)
    }

    /**
     * This is a one-pixel line in the theme colour, stretched across the card width by its maximum
     * size.
     */
    private fun settingsCardDivider(): JPanel = JPanel().apply {
        background = DesktopTheme.line
        preferredSize = Dimension(1, 1)
        maximumSize = Dimension(Int.MAX_VALUE, 1)
    }

    // Stops the current session and rebuilds the window with the chosen theme and language.
    private fun relaunchInterface(theme: DesktopThemeMode, language: DesktopLanguage) {
        preferences.put("theme", theme.code)
        preferences.put("language", language.code)
        // Transfers and network activity stop before the scope is cancelled and the window is
        // disposed.
        transport.cancel(); nearbySender.cancel(); transferJob?.cancel()
        if (::deviceDiscovery.isInitialized) deviceDiscovery.close()
        nearbyReceiver.close()
        // runCatching covers platforms where the system tray is unavailable.
        trayIcon?.let { runCatching { SystemTray.getSystemTray().remove(it) } }
        // A cancelled scope cannot start new jobs, so this instance is unusable after this point,
        // and the new window creates its own scope.
        scope.cancel(); dispose()
        // The global theme and language are set before the new window is queued, so it is built
        // with them.
        DesktopTheme.setMode(theme); DesktopI18n.setLanguage(language); applyDesktopDefaults()
        // invokeLater delays building the new window until the current event has finished.
        SwingUtilities.invokeLater { launchDesktopWindow() }
    }

    /**
     * This is a taller row than settingsControlRow, with a title over a smaller secondary
     * description and the control on the right.
     */
    private fun settingsRow(title: String, description: String, control: Component): JPanel =
        JPanel(BorderLayout(20, 0)).apply {
            isOpaque = false; maximumSize = Dimension(Int.MAX_VALUE, 76); border = EmptyBorder(13, 2, 13, 2)
            add(JPanel().apply {
                isOpaque = false; layout = BoxLayout(this, BoxLayout.Y_AXIS)
                add(applyTextStyle(JLabel(title), 14f, DesktopTheme.textPrimary, Font.BOLD))
                add(Box.createVerticalStrut(3))
                add(applyTextStyle(JLabel(description), 12f, DesktopTheme.textSecondary))
            }, BorderLayout.CENTER)
            add(control, BorderLayout.EAST)
        }

    private fun settingsDivider(): JPanel = JPanel().apply {
        background = DesktopTheme.line; maximumSize = Dimension(Int.MAX_VALUE, 1); preferredSize = Dimension(1, 1)
    }

    // Grid keeps the two help cards at equal size.
    private fun buildHelp(): JPanel = JPanel(GridLayout(1, 2, 14, 0)).apply {
        background = DesktopTheme.background
        // The two cards describe the two transfer directions, each with its own accent colour.
        add(infoCard("Отправить с Windows", "1. Откройте раздел «Передачи»",
            "Добавьте файлы, создайте подключение и покажите QR-код телефону. На Android выберите получение через P2P.", "Windows → Android", DesktopTheme.accentEnd))
        add(infoCard("Получить на Windows", "1. Создайте P2P-код на Android",
            "Вставьте код в раздел «Получить», выберите папку и запустите передачу. Проверка SHA-256 выполняется автоматически.", "Android → Windows", DesktopTheme.accentStart))
    }

}
