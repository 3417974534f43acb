/*
 * The main desktop window builds the Swing workspace and starts the nearby receiver, then passes
 * the receiver's port to device discovery. It also wires up P2P transfer, remote file browsing and
 * tray behaviour. Background work runs on an IO coroutine scope, while receiver and discovery
 * callbacks go through invokeLater before touching UI state. Relay mode, full file access and the
 * tray choice live in one Preferences node and are read again each time a provider lambda runs.
 * Closing the window either hides it to the tray or exits, depending on the checkbox and whether a
 * tray icon exists.
 */
package com.elnedex.filepulse.desktop

import java.awt.BorderLayout
import java.awt.CardLayout
import java.awt.Dimension
import java.awt.Image
import java.awt.TrayIcon
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.nio.file.Path
import java.util.prefs.Preferences
import javax.swing.BorderFactory
import javax.swing.DefaultListModel
import javax.swing.JCheckBox
import javax.swing.JDialog
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.JTextArea
import javax.swing.JTextField
import javax.swing.SwingUtilities
import javax.swing.WindowConstants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

internal class FilePulseDesktopWindow : JFrame("FilePulse Desktop") {
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling its siblings, and
     * Dispatchers.IO keeps launched work off the Swing thread, so UI updates from that work must
     * go through invokeLater.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Every preference key read in this class, such as "p2p_relay_mode", "full_file_access" and
     * "minimize_to_tray", lives in this one user node for the class's package.
     */
    private val preferences = Preferences.userNodeForPackage(FilePulseDesktopWindow::class.java)
    /**
     * The provider is a lambda, so a changed relay setting takes effect on its next call without
     * rebuilding the transport. For example, mode "public" with a stored URL still yields null.
     */
    private val transport = DesktopP2pTransfer(
        // The stored relay URL is only used when the relay mode is "custom".
        relayUrlProvider = {
            preferences.get("p2p_relay_url", "")
                .takeIf { preferences.get("p2p_relay_mode", "public") == "custom" }
        },
        handler = TransportHandler(),
    )
    /**
     * This is read once during construction, and ambientHero receives the value loaded at that
     * moment.
     */
    private var ambientSettings = loadAmbientSettings()
    private val ambientHero = AmbientGradientPanel(ambientSettings, true)
    private var transferJob: Job? = null
    private var trayIcon: TrayIcon? = null
    private var activeTransfers = 0
    private var completedToday = 0

    private val pageCards = CardLayout()
    private val pages = JPanel(pageCards)
    private val transferCards = CardLayout()
    private val transferPages = JPanel(transferCards)
    private val sendTab = TransferTabButton("Отправить")
    private val receiveTab = TransferTabButton("Получить")
    private val pageTitle = JLabel("Обзор")
    private val pageSubtitle = JLabel("Состояние P2P-передач и быстрые действия")
    private val newTransferButton = GradientButton("+ Новая передача")
    private val navButtons = mutableListOf<NavButton>()
    private val statusLabel = JLabel("Готов к передаче")
    private val globalProgress = TransferProgressBar()
    private val transferProgressPanel = RoundedPanel(DesktopTheme.panel, 15, DesktopTheme.line)
    private val transferProgressTitle = JLabel(localized("Подготовка передачи…", "Підготовка передавання…"))
    private val transferProgressDetails = JLabel(" ")
    private val transferProgressPercent = JLabel("0%")
    private val transferCancelButton = secondaryButton(localized("Отмена", "Скасувати"))
    private var transferGeneration = 0L
    private val activeValue = JLabel("0")
    private val completedValue = JLabel("0")
    private val activityModel = DefaultListModel<ActivityEntry>()

    private val selectedRoots = mutableListOf<Path>()
    private val sendModel = DefaultListModel<Path>()
    /**
     * The anonymous JList subclass styles itself in its own init block. A fixed cell height of 78
     * lets Swing size every row without asking SendRowRenderer for each one.
     */
    private val sendList = object : JList<Path>(sendModel) {
        init {
            background = DesktopTheme.panel
            foreground = DesktopTheme.text
            selectionBackground = DesktopTheme.purpleDark.screen(DesktopTheme.panel, 125)
            selectionForeground = DesktopTheme.text
            border = BorderFactory.createEmptyBorder(12, 14, 12, 14)
            cellRenderer = SendRowRenderer()
            fixedCellHeight = 78
            isFocusable = false
        }
    }
    private val sendSummary = JLabel(DesktopI18n.copy.dropFiles).apply { isVisible = false }
    private val simpleClearButton = secondaryButton(DesktopI18n.copy.clear).apply { isEnabled = false }
    private val simpleP2pSendButton = secondaryButton(DesktopI18n.sendViaP2p).apply { isEnabled = false }
    private val startSendButton = GradientButton("Создать P2P-подключение")
    private val ticketArea = JTextArea()
    private val qrLabel = JLabel()
    private val ticketPanel = RoundedPanel(DesktopTheme.panel, 18)

    private val receiveCode = JTextField()
    /**
     * Both destination fields start from the same saved folder, but they are separate components,
     * so editing one does not update the other.
     */
    private val receiveDestination = JTextField(savedDownloadFolder().toString())
    private val settingsDestination = JTextField(savedDownloadFolder().toString())
    private val startReceiveButton = GradientButton("Получить файлы")
    private val minimizeToTray = JCheckBox("Сворачивать FilePulse в системный трей")
    private val deviceListPanel = JPanel()
    private val deviceCountLabel = JLabel("Поиск устройств…")
    private val deviceCards = CardLayout()
    private val devicePages = JPanel(deviceCards)
    private val simpleCards = CardLayout()
    private val simplePages = JPanel(simpleCards)
    private val simpleTransferCards = CardLayout()
    private val simpleTransferPages = JPanel(simpleTransferCards)
    private val simpleSendTab = SegmentedTabButton(DesktopI18n.copy.send)
    private val simpleReceiveTab = SegmentedTabButton(DesktopI18n.copy.receive)
    private val simpleDeviceListPanel = JPanel()
    private val simpleDeviceCountLabel = JLabel(DesktopI18n.copy.searchDevices)
    private val simpleManualReceivePanel = RoundedPanel(DesktopTheme.panelLight, 16, DesktopTheme.line)
    private val simpleStatusLabel = JLabel(DesktopI18n.copy.ready)
    private var simpleP2pDialog: JDialog? = null
    private var latestDevices = emptyList<DesktopDiscoveredDevice>()
    private var demoDevicesActive = false
    private val remoteFilesModel = RemoteFilesTableModel()
    private val remoteFilesTable = JTable(remoteFilesModel)
    private val remotePathLabel = JLabel("/")
    private val remoteDeviceLabel = JLabel(localized("Устройство", "Пристрій"))
    private val remoteAddressField = JTextField()
    private val remoteSearchField = PlaceholderTextField(localized("Поиск в текущей папке", "Пошук у поточній папці"))
    private val remoteStatusLabel = JLabel(localized("0 объектов", "0 об’єктів"))
    private val remoteSortBox = AppComboBox(arrayOf(
        localized("Сначала папки", "Спочатку папки"),
        localized("По имени", "За назвою"),
        localized("По дате", "За датою"),
        localized("По размеру", "За розміром"),
    ))
    /**
     * These hold the state of the remote file browser: the loaded entries, the visited paths, and
     * the device and directory currently shown.
     */
    private var remoteEntries = emptyList<RemoteFileEntry>()
    private val remoteHistory = mutableListOf<String>()
    private var remoteDevice: DesktopDiscoveredDevice? = null
    private var remoteDirectory: RemoteDirectory? = null

    private val remoteFilesClient = DesktopRemoteFilesClient()
    private val nearbySender = DesktopNearbySender()
    /**
     * The folder and access providers are evaluated on each call, so a changed download folder or
     * flag applies to later transfers. "full_file_access" defaults to false. Every callback is
     * wrapped in invokeLater because it may arrive off the Swing thread.
     */
    private val nearbyReceiver = DesktopNearbyReceiver(
        baseDirectoryProvider = { savedDownloadFolder() },
        fullFileAccessProvider = { preferences.getBoolean("full_file_access", false) },
        onProgress = { operation, received, total -> SwingUtilities.invokeLater { showProgress(operation, received, total) } },
        onComplete = { summary -> SwingUtilities.invokeLater { nearbyComplete(summary) } },
        onError = { error -> SwingUtilities.invokeLater { nearbyFailed(error) } },
    )
    /**
     * This is lateinit because it can only be built once init has the receiver port. Reading it
     * before that point throws UninitializedPropertyAccessException.
     */
    private lateinit var deviceDiscovery: DesktopDeviceDiscovery
    /**
     * The keys are page ids given to showPage, each mapped to the title and subtitle for that
     * page.
     */
    private val pageInfo = mapOf(
        "dashboard" to PageInfo("Обзор", "Состояние P2P-передач и быстрые действия"),
        "transfers" to PageInfo("Передачи", "Отправка и получение файлов через защищённое P2P-соединение"),
        "activity" to PageInfo("Активность", "История действий текущего запуска FilePulse Desktop"),
        "devices" to PageInfo("Устройства", "Активные устройства FilePulse в локальной сети"),
        "settings" to PageInfo("Настройки", "Параметры сохранения, интерфейса и поведения приложения"),
        "help" to PageInfo("Справка", "Как передавать файлы между Windows и Android"),
    )

    init {
        // Closing must not dispose the frame directly, because the windowClosing listener decides
        // between hiding to the tray and exiting.
        defaultCloseOperation = WindowConstants.DO_NOTHING_ON_CLOSE
        minimumSize = Dimension(1040, 690)
        size = Dimension(1180, 760)
        // This runs after the size is set because centring uses the frame's current size, and null
        // centres the frame on the screen.
        setLocationRelativeTo(null)
        iconImage = DesktopTheme.brandImage.getScaledInstance(64, 64, Image.SCALE_SMOOTH)
        contentPane.background = DesktopTheme.background
        layout = BorderLayout()
        // The tray choice defaults to true when no preference has been stored yet.
        minimizeToTray.isSelected = preferences.getBoolean("minimize_to_tray", true)
        add(buildSimpleWorkspace(), BorderLayout.CENTER)
        // The receiver has to start first, since discovery.start takes the port that
        // nearbyReceiver.start returns.
        val receiverPort = nearbyReceiver.start()
        deviceDiscovery = DesktopDeviceDiscovery { devices -> SwingUtilities.invokeLater { updateDevices(devices) } }
        deviceDiscovery.start(receiverPort)
        installTray()
        newTransferButton.addActionListener { showPage("transfers"); showTransferMode("send") }
        showTransferMode("send")
        addActivity("FilePulse Desktop запущен", "P2P-модуль готов к работе", "Готово", true)

        addWindowListener(object : WindowAdapter() {
            override fun windowClosing(event: WindowEvent) {
                // The window hides only when a tray icon was installed; otherwise hiding would
                // leave no window to restore, so closing falls through to exit.
                if (minimizeToTray.isSelected && trayIcon != null) {
                    isVisible = false
                    trayIcon?.displayMessage(
                        "FilePulse Desktop",
                        "Приложение продолжает работать в трее",
                        TrayIcon.MessageType.INFO
                    )
                } else {
                    exitApplication()
                }
            }
        })

    }

    /**
     * This is a getter rather than a stored value, so each access reads DesktopI18n.copy again and
     * follows any language change.
     */
    private val copy: DesktopCopy get() = DesktopI18n.copy

    /**
     * Only UKRAINIAN selects the second argument, and every other effective language gets the
     * Russian text. For example, localized("Отмена", "Скасувати") returns "Скасувати" only under
     * Ukrainian.
     */
    private fun localized(russian: String, ukrainian: String): String =
        if (DesktopI18n.effectiveLanguage() == DesktopLanguage.UKRAINIAN) ukrainian else russian
}
