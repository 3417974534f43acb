/*
 * Main FilePulse desktop frame: it owns the nearby sender and receiver, device discovery, the tray
 * icon and a coroutine scope, and `exitApplication` tears them all down before the process exits.
 * The `show…Preview` methods put the window into fixed states with sample devices, files or codes.
 * Most of them open their dialog from a one-shot Swing timer, so the dialog appears after the
 * current call has returned. `capturePreview` renders the topmost visible dialog, or else the
 * frame, to a PNG and then ends the process. `showError` builds the shared modal error dialog.
 */
package com.elnedex.filepulse.desktop

import java.awt.BorderLayout
import java.awt.CardLayout
import java.awt.Color
import java.awt.Component
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Font
import java.awt.Frame
import java.awt.GridBagLayout
import java.awt.SystemTray
import java.awt.TrayIcon
import java.awt.Window
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Paths
import javax.imageio.ImageIO
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JDialog
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.Timer
import javax.swing.border.EmptyBorder
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

internal class FilePulseDesktopWindow : JFrame("FilePulse") {
    private val nearbySender = DesktopNearbySender()
    /**
     * `SupervisorJob` keeps one failed child coroutine from cancelling the others; the whole scope
     * is cancelled only in `exitApplication`.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Read once when the window is constructed; the color picker preview takes its starting
     * primary color from here.
     */
    private var ambientSettings: DesktopAmbientSettings = loadAmbientSettings()
    private var transferJob: Job? = null
    private var trayIcon: TrayIcon? = null
    private val statusLabel = JLabel("Готов к передаче")
    private val receiveCode = JTextField()
    private val simpleCards = CardLayout()
    /**
     * Shares `simpleCards`, so pages are switched with `simpleCards.show(simplePages, name)`, as
     * `showExplorerPreview` does with "explorer".
     */
    private val simplePages = JPanel(simpleCards)
    private val nearbyReceiver = DesktopNearbyReceiver()
    /**
     * Not set at construction, so every use checks `isInitialized` before calling `close`.
     */
    private lateinit var deviceDiscovery: DesktopDeviceDiscovery
    /**
     * The keys double as the page names that `openPreviewPage` accepts.
     */
    private val pageInfo = mapOf(
        "transfers" to PageInfo("Передачи", "Здесь появятся текущие передачи, история переданных файлов и проверка целостности после завершения."),
        "help" to PageInfo("Помощь для начинающих", "Прямое FilePulse handoff работает в magic-wormhole compatible режиме только после feature/wormhole-compatible-transfer. Сейчас desktop показывает статус совместимости, а фактический прогресс и каталог transferId подключаем после появления публичного API.\n\nДиагностика P2P не проверяет подключение и не требует кода: она только показывает локальные компоненты и ближайший шаг включения."),
        "about" to PageInfo("О приложении", "FilePulse — desktop-клиент протокола нового поколения. Собственный codec сжимает сценарий передачи файлового дерева, а текущий mode=p2p пока проверяет локальное состояние P2P-компонента.")
    )
    /**
     * Set to true only by `showDevicePreview`, when the sample device list replaces live
     * discovery.
     */
    private var demoDevicesActive = false
    private val remotePathLabel = JLabel()
    private var latestDevices: List<DesktopDiscoveredDevice> = emptyList()
    private val remoteDeviceLabel = JLabel()
    private val remoteAddressField = JTextField()
    /**
     * Raw entry list; `applyRemoteFilterAndSort` is called after each assignment.
     */
    private var remoteEntries: List<RemoteFileEntry> = emptyList()

    /**
     * After 900 ms the image is painted at the target's current size. `BufferedImage` rejects a
     * zero width or height, so the target must already be laid out. The graphics context is freed
     * in `finally` even if painting throws, and then the process exits.
     */
    fun capturePreview(path: String) {
        Timer(900) {
            // Inside the timer lambda `this` still refers to the window, because Kotlin lambdas do
            // not rebind it. The frame is the fallback when no `JDialog` is visible.
            val target = Window.getWindows().firstOrNull { it is JDialog && it.isVisible } ?: this
            val image = BufferedImage(target.width, target.height, BufferedImage.TYPE_INT_ARGB)
            val graphics = image.createGraphics()
            try {
                target.paintAll(graphics)
            } finally {
                graphics.dispose()
            }
            ImageIO.write(image, "png", File(path))
            exitApplication()
        }.apply {
            isRepeats = false
            start()
        }
    }

    fun openPreviewPage(page: String) {
        // Unknown page names are ignored and nothing changes.
        if (page in pageInfo) showPage(page)
    }

    fun showDevicePreview() {
        demoDevicesActive = true
        // Running discovery is closed before the three sample devices are shown.
        if (::deviceDiscovery.isInitialized) deviceDiscovery.close()
        val now = System.currentTimeMillis()
        val devices = listOf(
            DesktopDiscoveredDevice("preview-phone", "Pixel 9 Pro", "http://192.168.1.24:8080", "phone", "192.168.1.24", now),
            DesktopDiscoveredDevice("preview-tv", "Гостиная TV", "http://192.168.1.31:8080", "tv", "192.168.1.31", now),
            DesktopDiscoveredDevice("preview-pc", "WORKSTATION", "http://192.168.1.12:8080", "computer", "192.168.1.12", now)
        )
        // The same list is stored and passed to both renderers, so the two device views match.
        latestDevices = devices
        renderDiscoveredDevices(devices)
        renderSimpleDevices(devices)
    }

    fun showExplorerPreview() {
        // One timestamp is shared by every sample entry.
        val now = System.currentTimeMillis()
        remoteDeviceLabel.text = "Pixel 9 Pro"
        remotePathLabel.text = "Внутренняя память / Download"
        remoteAddressField.text = "/storage/emulated/0/Download"
        remoteEntries = listOf(
            RemoteFileEntry("Documents", "Документы", true, 0, now),
            RemoteFileEntry("Photos", "Фотографии", true, 0, now),
            RemoteFileEntry("Movies", "Видео", true, 0, now),
            RemoteFileEntry("report", "Отчёт FilePulse.pdf", false, 2_480_000, now),
            RemoteFileEntry("archive", "Фотографии.zip", false, 84_300_000, now)
        )
        applyRemoteFilterAndSort()
        // The card is switched only after the entries have been filtered and sorted.
        simpleCards.show(simplePages, "explorer")
    }

    /**
     * The error dialog is modal, so a timer shows it 180 ms later instead of blocking this call.
     * The page and mode switch therefore happen first.
     */
    fun showErrorPreview() {
        showPage("transfers")
        showTransferMode("receive")
        Timer(180) { showError("Вставьте P2P-код подключения") }.apply {
            isRepeats = false
            start()
        }
    }

    fun showSettingsPreview() {
        Timer(180) { showSimpleSettings() }.apply {
            isRepeats = false
            start()
        }
    }

    fun showAmbientSettingsPreview() {
        Timer(180) { showAmbientSettings() }.apply {
            isRepeats = false
            start()
        }
    }

    fun showRelayHelpPreview() {
        Timer(180) { showRelayHelp() }.apply {
            isRepeats = false
            start()
        }
    }

    /**
     * Opens on the event thread after 180 ms, seeded with `ambientSettings.primary`.
     */
    fun showColorPickerPreview() {
        Timer(180) {
            DesktopColorPicker.show(this, DesktopColorPicker.primaryColorTitle(), ambientSettings.primary)
        }.apply {
            isRepeats = false
            start()
        }
    }

    fun showReceiveManualPreview() {
        showTransferMode("receive")
        receiveCode.text = "filepulse-p2p://a4f8c2e1d9b74610b9e35f82c73a916d0f61be4c2d8948c1a6f75e03b9d2"
        // Moves the caret to index 0, so the field shows the start of the long code and not its
        // end.
        receiveCode.caretPosition = 0
        // Re-lays out and repaints after the mode switch and the text change.
        revalidate()
        repaint()
    }

    fun showP2pSendPreview() {
        showTransferMode("send")
        // The path is built under the `user.home` system property.
        addRoots(listOf(Paths.get(System.getProperty("user.home"), "Downloads", "FilePulse-demo.zip")))
        Timer(180) { showSimpleP2pDialog("filepulse-p2p://7a9d4e2f1c864058b3d71a20e96f45c83b2a19706e4d5f8c1a739b60d42e8f15") }.apply {
            isRepeats = false
            start()
        }
    }

    fun showSelectedFilesPreview() {
        showTransferMode("send")
        addRoots(listOf(Paths.get(System.getProperty("user.home"), "Downloads", "FilePulse-demo-video.mp4")))
    }

    private fun restoreWindow() {
        isVisible = true
        // Setting `Frame.NORMAL` undoes minimization; `toFront` then raises the window above the
        // others.
        extendedState = Frame.NORMAL
        toFront()
    }

    /**
     * Order of teardown: transport, sender and transfer job are cancelled, discovery (if created)
     * and receiver are closed, and the tray icon is removed with any failure swallowed by
     * `runCatching`. The scope is cancelled last, the frame is disposed, and `exitProcess(0)`
     * never returns.
     */
    private fun exitApplication() {
        transport.cancel()
        nearbySender.cancel()
        transferJob?.cancel()
        if (::deviceDiscovery.isInitialized) deviceDiscovery.close()
        nearbyReceiver.close()
        trayIcon?.let { runCatching { SystemTray.getSystemTray().remove(it) } }
        scope.cancel()
        dispose()
        exitProcess(0)
    }

    /**
     * Callers that omit the color get the theme's secondary text color.
     */
    private fun setStatus(text: String, color: Color = DesktopTheme.textSecondary) {
        statusLabel.text = text
        statusLabel.foreground = color
    }

    private fun showError(message: String) {
        // Modal dialog owned by this frame; `DISPOSE_ON_CLOSE` frees it when the user closes it
        // from the title bar.
        val dialog = JDialog(this, "FilePulse", true).apply {
            defaultCloseOperation = JDialog.DISPOSE_ON_CLOSE
        }
        val root = JPanel(BorderLayout()).apply {
            background = DesktopTheme.panel
            border = BorderFactory.createLineBorder(DesktopTheme.line)
        }
        val body = JPanel(BorderLayout(22, 0)).apply {
            isOpaque = false
            border = EmptyBorder(22, 24, 22, 24)
        }
        val illustrationFrame = RoundedPanel(DesktopTheme.panelLight, 20, DesktopTheme.line).apply {
            preferredSize = Dimension(142, 142)
            // Minimum and maximum are pinned to the preferred 142×142, so the layout can neither
            // stretch nor shrink the frame.
            minimumSize = preferredSize
            maximumSize = preferredSize
            layout = GridBagLayout()
        }
        // If the theme has no "state_error" image, `illustrationIcon` returns null and
        // `DialogStatusIcon(true)` is drawn instead.
        val illustration = DesktopTheme.illustrationIcon("state_error", 112)
            ?.let { JLabel(it) }
            ?: DialogStatusIcon(true)
        illustrationFrame.add(illustration)
        body.add(illustrationFrame, BorderLayout.WEST)

        val content = JPanel(BorderLayout(0, 16)).apply { isOpaque = false }
        val text = JPanel().apply {
            isOpaque = false
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
        }
        val title = applyTextStyle(JLabel("Не удалось продолжить"), 19f, DesktopTheme.textPrimary, Font.BOLD).apply {
            alignmentX = Component.LEFT_ALIGNMENT
        }
        text.add(title)
        text.add(Box.createVerticalStrut(7))
        val messageArea = wrappedBody(message).apply {
            rows = 3
            columns = 28
            // Height is capped at 62 so the vertical `BoxLayout` cannot stretch the message area;
            // width stays unbounded.
            maximumSize = Dimension(Int.MAX_VALUE, 62)
        }
        text.add(messageArea)
        content.add(text, BorderLayout.CENTER)

        val actions = JPanel(FlowLayout(FlowLayout.RIGHT, 0, 0)).apply { isOpaque = false }
        val ok = GradientButton("Понятно").apply { preferredSize = Dimension(112, 40) }
        actions.add(ok)
        content.add(actions, BorderLayout.SOUTH)
        body.add(content, BorderLayout.CENTER)

        root.add(body, BorderLayout.CENTER)
        dialog.contentPane = root
        dialog.isResizable = false
        ok.addActionListener { dialog.dispose() }
        // Enter triggers `ok`, which disposes the dialog just like clicking the button.
        dialog.rootPane.defaultButton = ok
        showDialog(dialog)
    }
}
