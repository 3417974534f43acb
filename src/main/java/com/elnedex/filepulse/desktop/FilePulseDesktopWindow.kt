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
import java.awt.Color
import java.awt.Component
import java.awt.Container
import java.awt.Cursor
import java.awt.Desktop
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Font
import java.awt.Frame
import java.awt.GridBagLayout
import java.awt.GridLayout
import java.awt.Image
import java.awt.Insets
import java.awt.MenuItem
import java.awt.PopupMenu
import java.awt.SystemTray
import java.awt.Toolkit
import java.awt.TrayIcon
import java.awt.Window
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.StringSelection
import java.awt.dnd.DnDConstants
import java.awt.dnd.DropTarget
import java.awt.dnd.DropTargetAdapter
import java.awt.dnd.DropTargetDropEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.awt.image.BufferedImage
import java.io.File
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardOpenOption
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException
import java.util.prefs.Preferences
import javax.imageio.ImageIO
import javax.swing.AbstractButton
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.DefaultListCellRenderer
import javax.swing.DefaultListModel
import javax.swing.ImageIcon
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JDialog
import javax.swing.JFileChooser
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JMenuItem
import javax.swing.JPanel
import javax.swing.JPopupMenu
import javax.swing.JScrollPane
import javax.swing.JTable
import javax.swing.JTextArea
import javax.swing.JTextField
import javax.swing.ListCellRenderer
import javax.swing.ListSelectionModel
import javax.swing.SwingConstants
import javax.swing.SwingUtilities
import javax.swing.Timer
import javax.swing.WindowConstants
import javax.swing.border.Border
import javax.swing.border.CompoundBorder
import javax.swing.border.EmptyBorder
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.table.DefaultTableCellRenderer
import kotlin.io.path.absolutePathString
import kotlin.io.path.isDirectory
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class FilePulseDesktopWindow : JFrame("FilePulse Desktop") {
    // Shared coroutine scope for background desktop jobs; cancelled when the interface is relaunched.
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling its siblings, and
     * Dispatchers.IO keeps launched work off the Swing thread, so UI updates from that work must
     * go through invokeLater.
     *
     * A SupervisorJob keeps one failed child coroutine from cancelling the scope, so later loads
     * can still launch.
     *
     * SupervisorJob keeps one failed child coroutine from cancelling the scope, so later actions
     * can still launch; Dispatchers.IO keeps blocking network and disk work off the Swing thread.
     *
     * SupervisorJob keeps a failed transfer from cancelling the scope, so later launches still
     * work. Dispatchers.IO suits the blocking file and network work that the launched code
     * performs.
     *
     * The SupervisorJob keeps one failing child from cancelling the whole scope. The IO dispatcher
     * suits blocking work such as opening a folder, and the same scope is handed to nearbySender.
     *
     * `SupervisorJob` keeps one failed child coroutine from cancelling the others; the whole scope
     * is cancelled only in `exitApplication`.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    // Persists UI preferences such as current language and theme between application launches.
    /**
     * Every preference key read in this class, such as "p2p_relay_mode", "full_file_access" and
     * "minimize_to_tray", lives in this one user node for the class's package.
     *
     * The per-user node comes from this class's package, so classes in the same package read and
     * write the same keys.
     *
     * Per-user preferences node keyed by this class's package, so the stored flag survives
     * restarts of the program.
     *
     * One preferences node keyed by this class's package holds every key read and written below;
     * the defaults passed to getBoolean and get apply whenever a key has never been stored.
     *
     * Read in transferCompleted: notifications default to on and opening the download folder
     * defaults to off when the key is unset.
     */
    private val preferences = Preferences.userNodeForPackage(FilePulseDesktopWindow::class.java)
    /**
     * The provider is a lambda, so a changed relay setting takes effect on its next call without
     * rebuilding the transport. For example, mode "public" with a stored URL still yields null.
     */
    internal val transport = DesktopP2pTransfer(
        // The stored relay URL is only used when the relay mode is "custom".
        customRelayUrl = {
            preferences.get("p2p_relay_url", "")
                .takeIf { preferences.get("p2p_relay_mode", "public") == "custom" }
        },
        onDiagnostic = RecordP2pDiagnosticFunction(this),
    )
    /**
     * This is read once during construction, and ambientHero receives the value loaded at that
     * moment.
     *
     * Kotlin runs property initializers in declaration order, so preferences must stay above this
     * line; otherwise loadAmbientSettings would read an uninitialized field.
     *
     * Read once, when the window is constructed; each dialog opening starts its working copy from
     * this value.
     *
     * Read once when the window is constructed; the color picker preview takes its starting
     * primary color from here.
     */
    private var ambientSettings = loadAmbientSettings()
    /**
     * The returned workspace is this panel: it takes the header at NORTH, the pages at CENTER and
     * the progress strip at SOUTH.
     *
     * Starts from the loaded settings; persistAmbientSettings later replaces its ambientSettings
     * so the hero redraws with saved values.
     */
    private val ambientHero = AmbientGradientPanel(ambientSettings, true)
    /**
     * Read by the receiveCode document listener, which keeps the button disabled while this job is
     * active.
     *
     * Holds the running transfer, if any; it is null until a transfer starts, and
     * relaunchInterface cancels it.
     *
     * Holds the most recent launched transfer; both start methods refuse to launch while it is
     * still active.
     *
     * Non-null while a transfer runs; updateRootSummary enables sending only when this job is not
     * active.
     */
    private var transferJob: Job? = null
    // Native tray icon, removed from the system tray when the interface is relaunched.
    private var trayIcon: TrayIcon? = null
    /**
     * Mirrored into activeValue after every change; both ending paths clamp it at zero.
     *
     * Count of running transfers, displayed in activeValue.
     */
    private var activeTransfers = 0
    private var completedToday = 0

    private val pageCards = CardLayout()
    /**
     * Pages are added in buildWorkspace under the string keys that addNav passes to showPage.
     */
    private val pages = JPanel(pageCards)
    private val transferCards = CardLayout()
    /**
     * Cards are registered under the names "send" and "receive" in buildTransfers, and
     * showTransferMode must use those same names.
     */
    private val transferPages = JPanel(transferCards)
    private val sendTab = TransferTabButton("Отправить")
    private val receiveTab = TransferTabButton("Получить")
    private val pageTitle = JLabel("Обзор")
    private val pageSubtitle = JLabel("Состояние P2P-передач и быстрые действия")
    private val newTransferButton = GradientButton("+ Новая передача")
    /**
     * Filled by addNav in sidebar order: the five main pages first, then help from the footer.
     */
    private val navButtons = mutableListOf<NavButton>()
    private val statusLabel = JLabel("Готов к передаче")
    private val globalProgress = TransferProgressBar()
    private val transferProgressPanel = RoundedPanel(DesktopTheme.panel, 15, DesktopTheme.line)
    private val transferProgressTitle = JLabel(localized("Подготовка передачи…", "Підготовка передавання…"))
    private val transferProgressDetails = JLabel(" ")
    private val transferProgressPercent = JLabel("0%")
    private val transferCancelButton = secondaryButton(localized("Отмена", "Скасувати")).apply { isEnabled = false }
    /**
     * Incremented once per send and passed to SendPathsToDeviceTask, so the first send carries
     * 1, the second 2, and so on.
     *
     * Bumped on every accepted start. For example, if transfer 3 is still delivering callbacks
     * when transfer 4 starts, its checks compare 3 with 4 and skip every UI update.
     *
     * cancelTransfer also adds one for each cancel that gets past its guards.
     */
    internal var transferGeneration = 0L
    /**
     * This label and completedValue are placed directly into stat cards, so setting their text
     * elsewhere updates the dashboard without rebuilding it.
     */
    private val activeValue = JLabel("0")
    private val completedValue = JLabel("0")
    /**
     * Backing store for every activity list built by activityList. Rows change only through this
     * model, never through a copy.
     */
    private val activityModel = DefaultListModel<ActivityEntry>()

    /**
     * Local paths used by sendSelectedToDevice, which copies them with toList before sending.
     *
     * Files and folders queued for sending; startSending works on a copy of this list, never the
     * list itself.
     *
     * Mirrors sendModel path for path and in the same order; addRoots and removeSelectedRoots
     * always change both together.
     */
    private val selectedRoots = mutableListOf<Path>()
    private val sendModel = DefaultListModel<Path>()
    /**
     * The anonymous JList subclass styles itself in its own init block. A fixed cell height of 78
     * lets Swing size every row without asking SendListCellRenderer for each one.
     */
    private val sendList = object : SendListView(this, sendModel) {
        init {
            background = DesktopTheme.panel
            foreground = DesktopTheme.textPrimary
            selectionBackground = DesktopTheme.accentStart.screen(DesktopTheme.panel, 125)
            selectionForeground = DesktopTheme.textPrimary
            border = BorderFactory.createEmptyBorder(12, 14, 12, 14)
            cellRenderer = SendListCellRenderer()
            fixedCellHeight = 78
            isFocusable = false
        }
    }
    internal val sendSummary = JLabel(DesktopI18n.copy.dropzone).apply { isVisible = false }
    private val simpleClearButton = secondaryButton(DesktopI18n.copy.clearFiles).apply { isEnabled = false }
    private val simpleP2pSendButton = secondaryButton(DesktopI18n.sendViaP2p).apply { isEnabled = false }
    private val startSendButton = GradientButton("Создать P2P-подключение")
    private val ticketArea = JTextArea()
    private val qrLabel = JLabel()
    /**
     * Starts hidden and is hidden again at the start of each send, so a ticket from an earlier
     * send is not left on screen.
     *
     * Hidden until showTicket runs. maximumSize caps the height at 155 while letting the width
     * grow without limit.
     */
    private val ticketPanel = RoundedPanel(DesktopTheme.panel, 18).apply {
        layout = BorderLayout(0, 10)
        border = BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(DesktopTheme.line),
            BorderFactory.createEmptyBorder(14, 14, 14, 14),
        )
        preferredSize = Dimension(500, 135)
        minimumSize = Dimension(520, 135)
        maximumSize = Dimension(Int.MAX_VALUE, 155)
        isVisible = false
    }

    /**
     * Whether its text is blank decides if startReceiveButton can be clicked.
     */
    private val receiveCode = JTextField(28).apply {
        horizontalAlignment = JTextField.CENTER
        preferredSize = Dimension(520, 38)
        minimumSize = Dimension(520, 38)
        maximumSize = Dimension(Int.MAX_VALUE, 38)
    }
    /**
     * Both destination fields start from the same saved folder, but they are separate components,
     * so editing one does not update the other.
     */
    private val receiveDestination = JTextField(savedDownloadFolder().toString(), 28).apply {
        preferredSize = Dimension(470, 38)
        minimumSize = Dimension(300, 38)
        maximumSize = Dimension(Int.MAX_VALUE, 38)
    }
    /**
     * The dialog puts this same field into its folder row, so typing there edits the window's
     * field directly; the path is only stored when Done is pressed.
     */
    private val settingsDestination = JTextField(savedDownloadFolder().toString())
    /**
     * Its label is replaced by copy.receive and its click handler attached during the panel
     * build.
     */
    private val startReceiveButton = GradientButton("Получить файлы")
    /**
     * Done copies the tray switch's final value into this checkbox, so the window matches the
     * stored "minimize_to_tray" preference.
     */
    private val minimizeToTray = JCheckBox("Сворачивать FilePulse в системный трей")
    private val deviceListPanel = JPanel()
    private val deviceCountLabel = JLabel("Поиск устройств…")
    private val deviceCards = CardLayout()
    private val devicePages = JPanel(deviceCards)
    /**
     * Card switcher for simplePages. The back button and the transfers sidebar item show its
     * "home" card, which leaves the explorer without changing its state.
     *
     * The explorer page is selected by the name "explorer" from this layout, so show() must always
     * be given simplePages, the container the layout belongs to.
     */
    private val simpleCards = CardLayout()
    /**
     * Shares `simpleCards`, so pages are switched with `simpleCards.show(simplePages, name)`, as
     * `showExplorerPreview` does with "explorer".
     */
    private val simplePages = JPanel(simpleCards)
    private val simpleTransferCards = CardLayout()
    private val simpleTransferPages = JPanel(simpleTransferCards)
    private val simpleSendTab = SegmentedTabButton(DesktopI18n.copy.send)
    private val simpleReceiveTab = SegmentedTabButton(DesktopI18n.copy.receive)
    /**
     * Emptied and refilled on each renderSimpleDevices call, and its layout is swapped each time
     * between GridBagLayout for the empty state and a vertical BoxLayout for the device rows.
     */
    private val simpleDeviceListPanel = JPanel()
    /**
     * Property initializers run in declaration order, so buildSimpleSendPanel must not run before
     * construction has passed these lines, or these fields would still be null.
     */
    private val simpleDeviceCountLabel = JLabel(DesktopI18n.copy.searching)
    /**
     * Filled with content only when experimentalP2pEnabled() is true at the moment
     * buildSimpleReceivePanel runs.
     */
    private val simpleManualReceivePanel = RoundedPanel(DesktopTheme.panelLight, 16, DesktopTheme.line)
    private val simpleStatusLabel = JLabel(DesktopI18n.copy.settingsStatus)
    internal var simpleP2pDialog: JDialog? = null
    /**
     * The last device list shown; updateRootSummary re-renders it whenever the selection
     * changes.
     */
    private var latestDevices = emptyList<DesktopDiscoveredDevice>()
    /**
     * Set to true only by `showDevicePreview`, when the sample device list replaces live
     * discovery.
     */
    private var demoDevicesActive = false
    /**
     * Supplies the table rows. The renderer reads whole entries from it through entryAt instead of
     * using the cell value passed to the renderer.
     */
    private val remoteFilesModel = RemoteFilesTableModel()
    private val remoteFilesTable = JTable(remoteFilesModel)
    private val remotePathLabel = JLabel("/")
    private val remoteDeviceLabel = JLabel(localized("Устройство", "Пристрій"))
    /**
     * Holds a path or id typed by the user. Pressing Enter turns its text into a
     * loadRemoteDirectory call.
     */
    private val remoteAddressField = JTextField()
    /**
     * Every text change in this field re-runs applyRemoteFilterAndSort, so filtering follows each
     * keystroke.
     */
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
     *
     * Per-device browsing state; openRemoteDevice clears all of it so that entries, history and
     * search text from one device never carry over to another.
     *
     * Holds the unfiltered listing, so search and sort changes can be reapplied without fetching
     * again.
     *
     * Raw entry list; `applyRemoteFilterAndSort` is called after each assignment.
     */
    private var remoteEntries = emptyList<RemoteFileEntry>()
    /**
     * Stack of directory ids for the back button, which pops the last one. Back, refresh and the
     * address field pass rememberHistory = false, so those moves do not push onto it.
     */
    private val remoteHistory = mutableListOf<String>()
    private var remoteDevice: DesktopDiscoveredDevice? = null
    /**
     * Directory currently shown, or null before anything has loaded. Refresh reads its id and the
     * up button reads its parentId, so both do nothing useful while it is null.
     */
    private var remoteDirectory: RemoteDirectory? = null

    internal val remoteFilesClient = DesktopRemoteFilesClient()
    internal val nearbySender = DesktopNearbySender()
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
     *
     * lateinit, so it must be assigned before anyone clicks Refresh, or that click throws
     * UninitializedPropertyAccessException.
     *
     * Only read when Refresh is clicked, so it must be assigned before the devices panel accepts
     * clicks.
     *
     * This may never be assigned before a relaunch, so relaunchInterface checks isInitialized
     * before closing it.
     *
     * Not set at construction, so every use checks `isInitialized` before calling `close`.
     */
    private lateinit var deviceDiscovery: DesktopDeviceDiscovery
    /**
     * The keys are page ids given to showPage, each mapped to the title and subtitle for that
     * page.
     *
     * Maps each page card name to its header texts; showPage uses getValue, so a name missing here
     * throws NoSuchElementException after the card has already switched.
     *
     * The keys double as the page names that `openPreviewPage` accepts.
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
     * Discovery's callback. The lists keep showing the demo devices once showDevicePreview has put
     * them there.
     */
    private fun updateDevices(devices: List<DesktopDiscoveredDevice>) {
        if (demoDevicesActive) return
        // Rows are rebuilt only when what they show changes; lastSeenMillis changes with every
        // packet and is not shown, and a rebuild would drop a click that lands in between.
        val shown = { list: List<DesktopDiscoveredDevice> -> list.map { listOf(it.id, it.name, it.url, it.type) } }
        if (shown(devices) == shown(latestDevices)) return
        latestDevices = devices
        renderDiscoveredDevices(devices)
        renderSimpleDevices(devices)
    }

    // The receiver's progress for one file goes into the same strip as the other transfers.
    private fun showProgress(operation: String, received: Long, total: Long) {
        updateTransferProgress(
            localized("Получение файла", "Отримання файлу"),
            "$operation • ${formatBytes(received)} / ${formatBytes(total)}",
            received,
            total,
        )
    }

    /**
     * The receiver finished one upload: the strip goes away, the count grows, and the notification
     * and the opened folder follow the same settings as a P2P receive.
     */
    private fun nearbyComplete(summary: TransferSummary) {
        hideTransferProgress()
        completedToday += 1
        completedValue.text = completedToday.toString()
        val message = localized("Получено", "Отримано") + " ${summary.fileCount} • ${formatBytes(summary.totalBytes)}"
        setStatus(message, DesktopTheme.success)
        addActivity(message, savedDownloadFolder().toString(), "Завершено", true)
        if (preferences.getBoolean("transfer_notifications", true)) {
            trayIcon?.displayMessage("FilePulse Desktop", message, TrayIcon.MessageType.INFO)
        }
        if (preferences.getBoolean("open_folder_after_receive", false)) {
            scope.launch {
                runCatching {
                    if (Desktop.isDesktopSupported()) Desktop.getDesktop().open(savedDownloadFolder().toFile())
                }
            }
        }
    }

    private fun nearbyFailed(error: Throwable) {
        hideTransferProgress()
        val message = error.message ?: localized("Не удалось получить файлы", "Не вдалося отримати файли")
        setStatus(message, DesktopTheme.danger)
        addActivity(localized("Ошибка приёма", "Помилка приймання"), message, "Ошибка", false)
        showError(message)
    }

    /**
     * This is a getter rather than a stored value, so each access reads DesktopI18n.copy again and
     * follows any language change.
     */
    internal val copy: DesktopCopy get() = DesktopI18n.copy

    /**
     * Only UKRAINIAN selects the second argument, and every other effective language gets the
     * Russian text. For example, localized("Отмена", "Скасувати") returns "Скасувати" only under
     * Ukrainian.
     */
    internal fun localized(russian: String, ukrainian: String): String =
        if (DesktopI18n.effectiveLanguage() == DesktopLanguage.UKRAINIAN) ukrainian else russian

    /*
     * Builds the simple workspace of the desktop window: a gradient hero panel with a brand and status
     * header on top, a card stack of home and explorer pages in the middle, and a transfer progress
     * strip along the bottom. buildSimpleWorkspace assembles everything and calls the other builders,
     * which fill the shared card panels, tabs and labels held in fields. Card names are plain strings
     * and must match between the add and show calls. The send and receive tabs call showTransferMode,
     * and the cancel button calls cancelTransfer.
     */
    private fun buildSimpleWorkspace(): JPanel {
        ambientHero.border = EmptyBorder(18, 26, 16, 26)
        val header = JPanel(BorderLayout()).apply {
            isOpaque = false
            border = EmptyBorder(0, 0, 18, 0)
        }
        val brand = JPanel(FlowLayout(FlowLayout.LEFT, 10, 0)).apply { isOpaque = false }
        brand.add(JLabel(ImageIcon(DesktopTheme.brandImage.getScaledInstance(36, 36, Image.SCALE_SMOOTH))))
        brand.add(JLabel("FilePulse").applyTextStyle(18f, DesktopTheme.textPrimary, Font.BOLD))
        header.add(brand, BorderLayout.WEST)
        val status = JPanel(FlowLayout(FlowLayout.RIGHT, 10, 0)).apply { isOpaque = false }
        status.add(JLabel("●").applyTextStyle(11f, DesktopTheme.success, Font.BOLD))
        // The shared status label is styled here, before it is added, so later text updates keep
        // this font and color.
        simpleStatusLabel.applyTextStyle(12f, DesktopTheme.textSecondary)
        status.add(simpleStatusLabel)
        val settings = secondaryButton(copy.settingsTitle)
        settings.addActionListener { showSimpleSettings() }
        status.add(settings)
        header.add(status, BorderLayout.EAST)
        ambientHero.add(header, BorderLayout.NORTH)
        simplePages.isOpaque = false
        // "home" and "explorer" are the card names that simpleCards.show switches between.
        simplePages.add(buildSimpleTransferHome(), "home")
        simplePages.add(buildRemoteExplorer(), "explorer")
        ambientHero.add(simplePages, BorderLayout.CENTER)
        ambientHero.add(buildTransferProgressPanel(), BorderLayout.SOUTH)
        // Makes the home page the explicit starting card instead of relying on add order.
        simpleCards.show(simplePages, "home")
        return ambientHero
    }

    /**
     * Returns false when the key was never stored, so the experimental mode stays off until it is
     * saved as true.
     */
    private fun experimentalP2pEnabled(): Boolean =
        preferences.getBoolean("experimental_p2p_enabled", false)

    private fun buildTransferProgressPanel(): JPanel {
        val wrapper = JPanel(BorderLayout()).apply {
            isOpaque = false
            border = EmptyBorder(12, 0, 0, 0)
        }
        transferProgressPanel.apply {
            // The strip starts hidden, and BorderLayout gives no space to invisible children, so
            // the hero's bottom edge sits flush until the strip is shown.
            isVisible = false
            layout = BorderLayout(18, 0)
            border = EmptyBorder(12, 16, 12, 12)
        }
        val center = JPanel().apply {
            isOpaque = false
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
        }
        transferProgressTitle.applyTextStyle(14f, DesktopTheme.textPrimary, Font.BOLD)
        transferProgressDetails.applyTextStyle(12f, DesktopTheme.textSecondary)
        center.add(transferProgressTitle)
        center.add(Box.createVerticalStrut(3))
        center.add(transferProgressDetails)
        center.add(Box.createVerticalStrut(9))
        globalProgress.apply {
            // Left alignment matches the labels above it in the vertical BoxLayout. The 9-pixel
            // maximum height keeps the bar a thin line, while the unbounded maximum width lets it
            // span the whole column.
            alignmentX = Component.LEFT_ALIGNMENT
            maximumSize = Dimension(Int.MAX_VALUE, 9)
        }
        center.add(globalProgress)
        transferProgressPanel.add(center, BorderLayout.CENTER)
        val rightSide = JPanel(BorderLayout(12, 0)).apply { isOpaque = false }
        transferProgressPercent.applyTextStyle(14f, DesktopTheme.textPrimary, Font.BOLD)
        transferProgressPercent.horizontalAlignment = SwingConstants.RIGHT
        // A fixed 52 by 42 size stops the percent column from changing width as the text grows
        // from "0%" to "100%".
        transferProgressPercent.preferredSize = Dimension(52, 42)
        rightSide.add(transferProgressPercent, BorderLayout.CENTER)
        transferCancelButton.addActionListener { cancelTransfer() }
        rightSide.add(transferCancelButton, BorderLayout.EAST)
        transferProgressPanel.add(rightSide, BorderLayout.EAST)
        wrapper.add(transferProgressPanel, BorderLayout.CENTER)
        return wrapper
    }

    private fun buildSimpleTransferHome(): JPanel {
        val root = JPanel(BorderLayout(0, 14)).apply { isOpaque = false }
        val header = JPanel().apply {
            isOpaque = false
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
        }
        val title = JLabel(copy.mainTitle).applyTextStyle(25f, DesktopTheme.textPrimary, Font.BOLD).apply {
            alignmentX = Component.LEFT_ALIGNMENT
        }
        header.add(title)
        header.add(Box.createVerticalStrut(4))
        val subtitle = JLabel(copy.mainSubtitle).applyTextStyle(13f, DesktopTheme.textSecondary).apply {
            alignmentX = Component.LEFT_ALIGNMENT
        }
        header.add(subtitle)
        header.add(Box.createVerticalStrut(14))
        // Equal preferred, minimum and maximum sizes stop BoxLayout from stretching the row.
        // Inside it, GridLayout gives each tab (348 - 2 - 2 - 4) / 2 = 170 pixels of width.
        val switchRow = JPanel(GridLayout(1, 2, 4, 0)).apply {
            isOpaque = false
            alignmentX = Component.LEFT_ALIGNMENT
            preferredSize = Dimension(348, 48)
            minimumSize = preferredSize
            maximumSize = preferredSize
            background = DesktopTheme.panel
            border = EmptyBorder(2, 2, 2, 2)
        }
        // The "send" and "receive" strings passed here are the same card names registered on
        // simpleTransferPages below.
        simpleSendTab.addActionListener { showTransferMode("send") }
        switchRow.add(simpleSendTab)
        simpleReceiveTab.addActionListener { showTransferMode("receive") }
        switchRow.add(simpleReceiveTab)
        header.add(switchRow)
        root.add(header, BorderLayout.NORTH)
        simpleTransferPages.isOpaque = false
        simpleTransferPages.add(buildSimpleSendPanel(), "send")
        simpleTransferPages.add(buildSimpleReceivePanel(), "receive")
        root.add(simpleTransferPages, BorderLayout.CENTER)
        return root
    }

    /*
     * Builds the window's send screen from two side-by-side cards: on the left, a file list with a
     * summary line and buttons to choose files, choose a folder or clear the list; on the right, a
     * scrollable list of discovered devices with a Refresh button. Each click is routed to window
     * members: chooseFiles, chooseFolder, clearRoots, deviceDiscovery.refresh and startSending. The
     * device list panel and count label are fields, so they can be refilled after the card is built.
     * The send button is added only when experimentalP2pEnabled returns true.
     */
    // Two cards side by side: the files to send on the left, the discovered devices on the right.
    private fun buildSimpleSendPanel(): JPanel {
        // One row with two equal-width columns and a 14-pixel gap, so the sender and device cards
        // always split the width evenly.
        val root = JPanel(GridLayout(1, 2, 14, 0)).apply { isOpaque = false }
        val senderCard = RoundedPanel().apply { 
            layout = BorderLayout(0, 12)
            border = EmptyBorder(18, 18, 18, 18)
        }
        senderCard.add(sectionHeader(copy.selectFiles, copy.selectFilesHint), BorderLayout.NORTH)
        configureSendList()
        senderCard.add(JScrollPane(sendList).dropZoneStyle(), BorderLayout.CENTER)
        val files = JPanel(BorderLayout(8, 8)).apply { isOpaque = false }
        files.add(sendSummary.applyTextStyle(12f, DesktopTheme.textSecondary), BorderLayout.NORTH)
        files.add(JPanel().apply { 
            isOpaque = false
            layout = BoxLayout(this, BoxLayout.X_AXIS)
            add(GradientButton(copy.pickFiles).apply { addActionListener { chooseFiles() } })
            add(Box.createHorizontalStrut(7))
            add(secondaryButton(copy.pickFolder).apply { addActionListener { chooseFolder() } })
            add(Box.createHorizontalStrut(7))
            // The clear and send buttons are shared fields that get a new listener on every call,
            // so building this panel twice would make one click act twice.
            simpleClearButton.addActionListener { clearRoots() }
            add(simpleClearButton)
            add(Box.createHorizontalGlue())
        }, BorderLayout.CENTER)
        senderCard.add(files, BorderLayout.SOUTH)
        root.add(senderCard)

        val deviceCard = RoundedPanel().apply { 
            layout = BorderLayout(0, 12)
            border = EmptyBorder(18, 18, 18, 18)
        }
deviceCard.add(JPanel(BorderLayout()).apply {
    isOpaque = false
    add(sectionHeader(copy.selectDevice, copy.selectDeviceHint), BorderLayout.CENTER)
    add(secondaryButton(copy.refresh).apply {
        addActionListener { deviceDiscovery.refresh() }
    }, BorderLayout.EAST)
}, BorderLayout.NORTH)

simpleDeviceListPanel.apply {
    isOpaque = false
    // A vertical BoxLayout stacks device rows from top to bottom, and the scroll pane below moves
    // 16 pixels per scroll step.
    layout = BoxLayout(this, BoxLayout.Y_AXIS)
}

deviceCard.add(
    JScrollPane(simpleDeviceListPanel).apply {
        border = null
        isOpaque = false
        viewport.isOpaque = false
        verticalScrollBar.unitIncrement = 16
    },
    BorderLayout.CENTER
)
simpleDeviceCountLabel.applyTextStyle(11f, DesktopTheme.textSecondary)

deviceCard.add(JPanel(BorderLayout(0, 8)).apply {
    isOpaque = false
    border = EmptyBorder(4, 0, 0, 0)

    add(simpleDeviceCountLabel, BorderLayout.NORTH)
    add(JPanel(FlowLayout(FlowLayout.RIGHT, 8, 0)).apply {
        isOpaque = false
        // The fixed 420×44 preferred size keeps this row the same height whether or not the send
        // button is added.
        preferredSize = Dimension(420, 44)

        // The tooltip warns that the feature is experimental, and startSending can be reached from
        // this screen only through this button.
        if (experimentalP2pEnabled()) {
            simpleP2pSendButton.toolTipText = localized(
                "Экспериментальная функция: может не работать в некоторых странах",
                "Експериментальна функція: може не працювати в деяких країнах"
            )
            simpleP2pSendButton.addActionListener { startSending() }
            add(simpleP2pSendButton)
        }
    }, BorderLayout.CENTER)
}, BorderLayout.SOUTH)

        // Fills the device panel for an empty list, so the card has its initial content before
        // discovery reports any device.
        renderSimpleDevices(emptyList())
        root.add(deviceCard)
        return root
    }

    /**
     * Holds the receive screen's shared widgets, which are built once and then updated in place:
     * buildSimpleReceivePanel wires receiveCode, startReceiveButton and transferJob together, and
     * renderSimpleDevices rebuilds the device list and its footer label.
     */
    private fun buildSimpleReceivePanel(): JPanel {
        val card = RoundedPanel()
        card.layout = BorderLayout()
        card.border = EmptyBorder(22, 28, 22, 28)

        val content = JPanel().apply {
            isOpaque = false
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
        }
        // Matches the glue added at the end of the column, so spare height is split above and
        // below and the whole column sits vertically centered.
        content.add(Box.createVerticalGlue())

        val networkRadar = LocalNetworkRadar()
        networkRadar.alignmentX = Component.CENTER_ALIGNMENT
        content.add(networkRadar)
        content.add(Box.createVerticalStrut(12))

        val status = JLabel(copy.receiveReady).applyTextStyle(18f, DesktopTheme.success, Font.BOLD)
        status.alignmentX = Component.CENTER_ALIGNMENT
        status.horizontalAlignment = SwingConstants.CENTER
        content.add(status)
        content.add(Box.createVerticalStrut(8))
        val description = localized(
            russian = "Этот компьютер доступен устройствам FilePulse в локальной сети.",
            ukrainian = "Цей комп’ютер доступний пристроям FilePulse у локальній мережі.",
        )
        // The fixed-width HTML div makes the JLabel wrap and center the text; a plain JLabel would
        // stay on one long line.
        val helper = JLabel("<html><div style='width:650px;text-align:center'>$description</div></html>").applyTextStyle(
            13f,
            DesktopTheme.textSecondary,
        )
        helper.alignmentX = Component.CENTER_ALIGNMENT
        helper.horizontalAlignment = SwingConstants.CENTER
        content.add(helper)

        // Only the manual-code panel depends on this flag, while the document listener below is
        // attached to receiveCode either way.
        if (experimentalP2pEnabled()) {
            content.add(Box.createVerticalStrut(20))
            simpleManualReceivePanel.apply {
                alignmentX = Component.CENTER_ALIGNMENT
                preferredSize = Dimension(520, 190)
                // Setting the minimum, preferred and maximum sizes all to 520x190 stops BoxLayout
                // from stretching or squeezing the panel.
                minimumSize = preferredSize
                maximumSize = preferredSize
                layout = BorderLayout(10, 9)
                border = EmptyBorder(18, 18, 14, 14)

                val header = JPanel().apply {
                    isOpaque = false
                    layout = BoxLayout(this, BoxLayout.Y_AXIS)
                    add(JLabel(DesktopI18n.p2pCodeTitle).applyTextStyle(16f, DesktopTheme.textPrimary, Font.BOLD))
                    add(Box.createVerticalStrut(4))
                    add(compactWrappedText(DesktopI18n.p2pCodeHint))
                }
                add(header, BorderLayout.NORTH)

                receiveCode.applyFieldStyle()
                receiveCode.selectionColor = DesktopTheme.accentEnd
                receiveCode.selectedTextColor = Color.WHITE
                receiveCode.toolTipText = DesktopI18n.p2pCodeHint
                add(receiveCode, BorderLayout.CENTER)

                val actions = JPanel(FlowLayout(FlowLayout.RIGHT, 8, 0)).apply {
                    isOpaque = false
                    add(secondaryButton(DesktopI18n.paste).apply {
                        preferredSize = Dimension(94, 40)
                        addActionListener {
                            // If the clipboard holds no string or cannot be read, runCatching
                            // drops the failure and the field keeps its text; on success the
                            // trimmed text replaces it, which fires the document listener.
                            runCatching { Toolkit.getDefaultToolkit().systemClipboard.getData(DataFlavor.stringFlavor) as String }
                                .onSuccess { receiveCode.text = it.trim() }
                        }
                    })
                    add(startReceiveButton.apply {
                        text = copy.receive
                        preferredSize = Dimension(112, 40)
                        // Set here by hand because the listener that normally keeps this in sync
                        // is only added further down.
                        isEnabled = receiveCode.text.isNotBlank()
                        addActionListener { startReceiving() }
                    })
                }
                add(actions, BorderLayout.SOUTH)
            }
            content.add(simpleManualReceivePanel)
        }

        receiveCode.document.addDocumentListener(object : DocumentListener {
            override fun insertUpdate(event: DocumentEvent) = update()
            override fun removeUpdate(event: DocumentEvent) = update()
            override fun changedUpdate(event: DocumentEvent) = update()
            private fun update() {
                // The safe call turns a null job into null, and `!= true` counts that as not
                // active, so no job and a finished job both allow receiving. The state is
                // recomputed only when the text changes.
                startReceiveButton.isEnabled = receiveCode.text.isNotBlank() && transferJob?.isActive != true
            }
        })

        content.add(Box.createVerticalGlue())
        card.add(content, BorderLayout.CENTER)
        return card
    }

    private fun renderSimpleDevices(devices: List<DesktopDiscoveredDevice>) {
        simpleDeviceListPanel.removeAll()
        // Cases are checked in order, so an empty list always shows copy.searching whatever
        // the flag says.
        val footer = when {
            devices.isEmpty() -> copy.searching
            experimentalP2pEnabled() -> copy.sourceHint
            else -> localized(
                russian = "Передача напрямую по локальной сети",
                ukrainian = "Передавання безпосередньо локальною мережею",
            )
        }
        // The label gets HTML wrapped at 250px, while the tooltip gets the plain string.
        simpleDeviceCountLabel.text = "<html><div style='width:250px'>$footer</div></html>"
        simpleDeviceCountLabel.toolTipText = footer
        if (devices.isEmpty()) {
            // A single child added with default GridBag constraints is centered on both axes.
            simpleDeviceListPanel.layout = GridBagLayout()
            val centeredEmpty = JPanel().apply {
                isOpaque = false
                layout = BoxLayout(this, BoxLayout.Y_AXIS)
                // When illustrationIcon returns null, both the artwork and the 2px strut after it
                // are skipped.
                DesktopTheme.illustrationIcon("state_devices", 188)?.let { artwork ->
                    add(JLabel(artwork).apply { alignmentX = Component.CENTER_ALIGNMENT })
                    add(Box.createVerticalStrut(2))
                }
                add(
                    JLabel(copy.searching).applyTextStyle(15f, DesktopTheme.textPrimary, Font.BOLD).apply {
                        alignmentX = Component.CENTER_ALIGNMENT
                        horizontalAlignment = SwingConstants.CENTER
                    },
                )
                add(Box.createVerticalStrut(6))
                add(
                    JLabel(copy.offline).applyTextStyle(12f, DesktopTheme.textSecondary).apply {
                        alignmentX = Component.CENTER_ALIGNMENT
                        horizontalAlignment = SwingConstants.CENTER
                    },
                )
            }
            simpleDeviceListPanel.add(centeredEmpty)
        } else {
            // Each row gets an 8px strut after it, including the last one.
            simpleDeviceListPanel.layout = BoxLayout(simpleDeviceListPanel, BoxLayout.Y_AXIS)
            devices.forEach { device ->
                simpleDeviceListPanel.add(simpleDeviceRow(device))
                simpleDeviceListPanel.add(Box.createVerticalStrut(8))
            }
        }
        // When the list is empty, the centered block already shows the search message, so the
        // footer label is hidden.
        simpleDeviceCountLabel.isVisible = devices.isNotEmpty()
        // removeAll and add do not lay out again by themselves; revalidate reruns the layout and
        // repaint clears rows left over from before.
        simpleDeviceListPanel.revalidate()
        simpleDeviceListPanel.repaint()
    }

    /*
     * Builds the main Swing window: a fixed-width sidebar of navigation buttons on the left, and a
     * workspace holding a top bar, a stack of pages and a status bar. Each addNav call ties a
     * NavButton to a page key and stores it in navButtons. buildWorkspace adds each page to the card
     * panel under that same key, so the two sets of strings must match. Each device row can open the
     * device's web file view in the system browser or send the current selection to that device.
     */
    /**
     * Builds one fixed-height card for a discovered device: a type icon, then name and status
     * text, then the web-explorer and send buttons on the right.
     */
    private fun simpleDeviceRow(device: DesktopDiscoveredDevice): JPanel {
        val row = RoundedPanel(DesktopTheme.panelLight, 14)
        val rowHeight = 68
        row.alignmentX = Component.LEFT_ALIGNMENT
        // Int.MAX_VALUE width with a 68px cap lets a vertical BoxLayout parent stretch the row
        // sideways but never taller.
        row.maximumSize = Dimension(Int.MAX_VALUE, rowHeight)
        row.preferredSize = Dimension(440, rowHeight)
        row.layout = BorderLayout(10, 0)
        row.border = EmptyBorder(9, 12, 9, 10)
        row.toolTipText = "Открыть файлы устройства"
        row.add(DeviceTypeIcon(device.type), BorderLayout.WEST)
        val texts = JPanel().apply {
            isOpaque = false
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
            // Glue here and after the labels splits the spare height evenly, so the two text lines
            // sit vertically centred in the row.
            add(Box.createVerticalGlue())
            add(JLabel(device.name).applyTextStyle(13f, DesktopTheme.textPrimary, Font.BOLD))
            add(Box.createVerticalStrut(3))
            add(
                JLabel("●  ${deviceTypeName(device.type)} · ${copy.online}").applyTextStyle(
                    11f,
                    DesktopTheme.success,
                ),
            )
            add(Box.createVerticalGlue())
        }
        row.add(texts, BorderLayout.CENTER)
        val actions = JPanel().apply {
            isOpaque = false
            layout = BoxLayout(this, BoxLayout.X_AXIS)
        }
        val web = folderActionButton(localized("Открыть веб-проводник", "Відкрити вебпровідник"))
        web.addActionListener { openDeviceWebPanel(device) }
        actions.add(web)
        actions.add(Box.createHorizontalStrut(8))
        val send = GradientButton(copy.sendToDevice).apply {
            // Width is at least 104px, or wider if the label needs it. Min, preferred and max are
            // set equal so the X_AXIS BoxLayout neither stretches nor squeezes the button.
            preferredSize = Dimension(maxOf(104, preferredSize.width), 42)
            minimumSize = preferredSize
            maximumSize = preferredSize
        }
        send.addActionListener { sendSelectedToDevice(device) }
        actions.add(send)
        row.add(actions, BorderLayout.EAST)
        installDeviceClick(row, device)
        return row
    }

    private fun openDeviceWebPanel(device: DesktopDiscoveredDevice) {
        val url = device.url.trimEnd('/') + "/files"
        runCatching {
            // require throws when browsing is unsupported. That case, a malformed URI and a failed
            // browse call all land in the same onFailure branch, which shows one localized error.
            require(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            Desktop.getDesktop().browse(URI(url))
        }.onFailure {
            showError(localized("Не удалось открыть веб-проводник устройства", "Не вдалося відкрити вебпровідник пристрою"))
        }
    }

    private fun buildSidebar(): JPanel {
        val sidebar = JPanel(BorderLayout()).apply {
            background = DesktopTheme.sidebar
            // The height of 0 is ignored by the parent's BorderLayout, which stretches the sidebar
            // vertically; only the 230px width takes effect.
            preferredSize = Dimension(230, 0)
            // A 1px line on the right edge only, separating the sidebar from the workspace.
            border = BorderFactory.createMatteBorder(0, 0, 0, 1, DesktopTheme.line)
        }
        val nav = JPanel().apply {
            isOpaque = false
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
            border = EmptyBorder(22, 10, 16, 10)
        }
        val brand = JPanel(FlowLayout(FlowLayout.LEFT, 10, 0)).apply {
            isOpaque = false
            alignmentX = Component.LEFT_ALIGNMENT
            add(JLabel(ImageIcon(DesktopTheme.brandImage.getScaledInstance(38, 38, Image.SCALE_SMOOTH))))
            add(
                JPanel().apply {
                    isOpaque = false
                    layout = BoxLayout(this, BoxLayout.Y_AXIS)
                    add(JLabel("FilePulse").applyTextStyle(19f, DesktopTheme.textPrimary, Font.BOLD))
                    add(JLabel("Desktop").applyTextStyle(12f, DesktopTheme.accentEnd, Font.BOLD))
                },
            )
        }
        nav.add(brand)
        nav.add(Box.createVerticalStrut(26))
        // These keys must match the card names used in buildWorkspace, or the button will point at
        // a page that does not exist.
        addNav(nav, "Обзор", "dashboard")
        addNav(nav, "Передачи", "transfers")
        addNav(nav, "Активность", "activity")
        addNav(nav, "Устройства", "devices")
        addNav(nav, "Настройки", "settings")
        sidebar.add(nav, BorderLayout.NORTH)

        val footer = JPanel().apply {
            isOpaque = false
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
            border = EmptyBorder(12, 10, 22, 10)
        }
        // Help lives in the footer, placed at BorderLayout.SOUTH, so it stays pinned to the bottom
        // of the sidebar.
        addNav(footer, "Справка", "help")
        footer.add(Box.createVerticalStrut(14))
        footer.add(JLabel("●  P2P готов").applyTextStyle(12f, DesktopTheme.success, Font.BOLD))
        footer.add(Box.createVerticalStrut(4))
        footer.add(JLabel("Протокол FilePulse v1").applyTextStyle(11f, DesktopTheme.textSecondary))
        sidebar.add(footer, BorderLayout.SOUTH)

        return sidebar
    }

    private fun addNav(container: JPanel, label: String, page: String) {
        val button = NavButton(label, page)
        button.addActionListener { showPage(page) }
        navButtons.add(button)
        val wrapper = JPanel(BorderLayout()).apply {
            isOpaque = false
            alignmentX = Component.LEFT_ALIGNMENT
            // The 46px height cap stops the vertical BoxLayout from stretching nav buttons to fill
            // spare space.
            maximumSize = Dimension(Int.MAX_VALUE, 46)
            add(button, BorderLayout.CENTER)
        }
        container.add(wrapper)
        container.add(Box.createVerticalStrut(4))
    }

    private fun buildWorkspace(): JPanel {
        val workspace = JPanel(BorderLayout()).apply { background = DesktopTheme.background }
        workspace.add(buildTopBar(), BorderLayout.NORTH)
        pages.background = DesktopTheme.background
        pages.border = EmptyBorder(8, 26, 18, 26)
        // CardLayout shows the first card added, so "dashboard" is visible at start, matching the
        // initial "Обзор" title.
        pages.add(buildDashboard(), "dashboard")
        pages.add(buildTransfers(), "transfers")
        pages.add(buildActivity(), "activity")
        pages.add(buildDevices(), "devices")
        pages.add(buildSettings(), "settings")
        pages.add(buildHelp(), "help")
        workspace.add(pages, BorderLayout.CENTER)
        workspace.add(buildStatusBar(), BorderLayout.SOUTH)
        return workspace
    }

    private fun buildTopBar(): JPanel {
        val topBar = JPanel(BorderLayout()).apply {
            background = DesktopTheme.background
            border = EmptyBorder(22, 28, 14, 28)
        }
        val titleColumn = JPanel().apply {
            isOpaque = false
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
        }
        // The title and subtitle labels are shared fields. They are styled and placed here, so
        // this method should run only once, since a Swing component can have just one parent.
        pageTitle.applyTextStyle(26f, DesktopTheme.textPrimary, Font.BOLD)
        pageSubtitle.applyTextStyle(13f, DesktopTheme.textSecondary)
        titleColumn.add(pageTitle)
        titleColumn.add(Box.createVerticalStrut(3))
        titleColumn.add(pageSubtitle)
        topBar.add(titleColumn, BorderLayout.WEST)
        topBar.add(newTransferButton, BorderLayout.EAST)
        return topBar
    }

    /*
     * Builds the main window's dashboard and transfer screens out of Swing panels. The dashboard shows
     * four stat cards, a recent-activity list and a quick-action row; its buttons navigate by calling
     * showPage and then showTransferMode. The transfers page has a tab strip that switches a card
     * layout between the "send" and "receive" panels, so those card names must match the keys that
     * showTransferMode uses. The send panel pairs a list of paths, filled from buttons or
     * drag-and-drop, with a ticket panel that starts hidden. Label and button fields are shared
     * between these builders and the code that updates them later.
     */
    private fun buildDashboard(): JPanel = JPanel(BorderLayout(0, 16)).apply {
        background = DesktopTheme.background
        add(JPanel(GridLayout(1, 4, 12, 0)).apply {
            isOpaque = false
            add(statCard("Активные передачи", activeValue, "Открыть передачи →", DesktopTheme.accentEnd))
            add(statCard("Завершено сегодня", completedValue, "История активности →", DesktopTheme.success))
            // These two cards get fresh, unreferenced labels, so their values stay fixed text.
            add(statCard("P2P-статус", JLabel("Готов"), "Шифрование включено", DesktopTheme.success))
            add(statCard("Соединение", JLabel("Auto"), "Direct + relay", DesktopTheme.accentStart))
        }, BorderLayout.NORTH)

        add(RoundedPanel().apply {
            layout = BorderLayout(0, 12)
            border = EmptyBorder(18, 18, 18, 18)
            add(JPanel(BorderLayout()).apply {
                isOpaque = false
                add(JLabel("Недавняя активность").applyTextStyle(18f, DesktopTheme.textPrimary, Font.BOLD), BorderLayout.WEST)
                add(secondaryButton("Все события").apply { addActionListener { showPage("activity") } }, BorderLayout.EAST)
            }, BorderLayout.NORTH)
            add(activityList(5), BorderLayout.CENTER)
        }, BorderLayout.CENTER)

        add(RoundedPanel(DesktopTheme.panel, 16).apply {
            layout = FlowLayout(FlowLayout.LEFT, 10, 12)
            border = EmptyBorder(4, 8, 4, 8)
            add(JLabel("Быстрые действия:").applyTextStyle(13f, DesktopTheme.textSecondary, Font.BOLD))
            // The page is switched before the tab so that the transfers screen appears with the
            // requested mode already selected.
            add(GradientButton("Отправить файлы").apply {
                addActionListener {
                    showPage("transfers")
                    showTransferMode("send")
                }
            })
            add(secondaryButton("Получить по коду").apply {
                addActionListener {
                    showPage("transfers")
                    showTransferMode("receive")
                }
            })
        }, BorderLayout.SOUTH)
    }

    /**
     * The value label is restyled in place rather than copied, so the caller's reference keeps
     * driving the shown number. The vertical glue pushes the hint to the bottom, which lines hints
     * up across cards of equal grid height.
     */
    private fun statCard(title: String, value: JLabel, hint: String, accent: Color): JPanel = RoundedPanel().apply {
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
        border = EmptyBorder(17, 17, 17, 17)
        add(JLabel(title).applyTextStyle(12f, DesktopTheme.textSecondary))
        add(Box.createVerticalStrut(8))
        value.applyTextStyle(25f, DesktopTheme.textPrimary, Font.BOLD)
        add(value)
        add(Box.createVerticalGlue())
        add(JLabel(hint).applyTextStyle(11f, accent, Font.BOLD))
    }

    /**
     * The cards are added before showTransferMode("send") runs, so that call has a card to show,
     * and the send tab becomes the default.
     */
    private fun buildTransfers(): JPanel = JPanel(BorderLayout(0, 12)).apply {
        background = DesktopTheme.background
        add(JPanel(BorderLayout()).apply {
            isOpaque = false
            // The one-pixel bottom border draws a rule under the tab strip.
            border = BorderFactory.createMatteBorder(0, 0, 1, 0, DesktopTheme.line)
            add(JPanel(FlowLayout(FlowLayout.LEFT, 0, 0)).apply {
                isOpaque = false
                // apply returns the shared tab field itself, so the listener is attached to the
                // same button that showTransferMode can restyle.
                add(sendTab.apply { addActionListener { showTransferMode("send") } })
                add(receiveTab.apply { addActionListener { showTransferMode("receive") } })
            }, BorderLayout.WEST)
        }, BorderLayout.NORTH)

        transferPages.background = DesktopTheme.background
        transferPages.add(buildSendPanel(), "send")
        transferPages.add(buildReceivePanel(), "receive")
        add(transferPages, BorderLayout.CENTER)
        showTransferMode("send")
    }

    private fun buildSendPanel(): JPanel = JPanel(BorderLayout(12, 0)).apply {
        background = DesktopTheme.background

        add(RoundedPanel().apply {
            layout = BorderLayout(0, 12)
            border = EmptyBorder(18, 18, 18, 18)
            add(sectionHeader("Файлы для отправки", "Перетащите файлы и папки в список или выберите их вручную."), BorderLayout.NORTH)
            // Styles the shared list and installs its renderer and drop target before it is
            // wrapped in a scroll pane.
            configureSendList()
            add(JScrollPane(sendList).darkStyle(), BorderLayout.CENTER)
            add(JPanel(BorderLayout(10, 8)).apply {
                isOpaque = false
                add(sendSummary.applyTextStyle(12f, DesktopTheme.textSecondary), BorderLayout.NORTH)
                add(JPanel(FlowLayout(FlowLayout.LEFT, 7, 0)).apply {
                    isOpaque = false
                    add(secondaryButton("+ Файлы").apply {
                        addActionListener { chooseFiles() }
                    })
                    add(secondaryButton("+ Папка").apply {
                        addActionListener { chooseFolder() }
                    })
                    add(secondaryButton("Убрать").apply {
                        addActionListener { removeSelectedRoots() }
                    })
                    add(secondaryButton("Очистить").apply { addActionListener { clearRoots() } })
                }, BorderLayout.CENTER)
                add(startSendButton.apply { addActionListener { startSending() } }, BorderLayout.EAST)
            }, BorderLayout.SOUTH)
        }, BorderLayout.CENTER)

        ticketPanel.apply {
            // A preferred height of 0 does not limit the panel, because BorderLayout stretches the
            // EAST region to the full container height; only the 330 width counts.
            preferredSize = Dimension(330, 0)
            layout = BorderLayout(0, 12)
            border = EmptyBorder(18, 18, 18, 18)
            add(sectionHeader("Код подключения", "Передайте QR-код или текстовый код получателю."), BorderLayout.NORTH)
            qrLabel.horizontalAlignment = SwingConstants.CENTER
            add(qrLabel, BorderLayout.CENTER)
            ticketArea.apply {
                lineWrap = true
                wrapStyleWord = true
                isEditable = false
                rows = 5
                background = DesktopTheme.panelLight
                foreground = DesktopTheme.textPrimary
                caretColor = DesktopTheme.textPrimary
                border = EmptyBorder(10, 10, 10, 10)
            }
            add(JPanel(BorderLayout(0, 8)).apply {
                isOpaque = false
                add(JScrollPane(ticketArea).darkStyle(), BorderLayout.CENTER)
                add(secondaryButton("Копировать код").apply {
                    addActionListener {
                        // Copies the whole ticket text. Passing null as the owner means no
                        // lost-ownership callback is registered.
                        Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(ticketArea.text), null)
                        setStatus("Код подключения скопирован", DesktopTheme.success)
                    }
                }, BorderLayout.SOUTH)
            }, BorderLayout.SOUTH)
            // Starts hidden, so the EAST region collapses and the file list takes the full width
            // until something makes this panel visible.
            isVisible = false
        }
        add(ticketPanel, BorderLayout.EAST)
    }

    private fun configureSendList() {
        sendList.background = DesktopTheme.panel
        sendList.foreground = DesktopTheme.textPrimary
        // The 0.3 alpha tint here is close to the 0.28 used by the renderer, which paints its own
        // background over it.
        sendList.selectionBackground = DesktopTheme.accentEnd.copy(alpha = .3f)
        sendList.selectionForeground = DesktopTheme.textPrimary
        // A fixed cell height lets JList skip measuring every renderer cell for layout.
        sendList.fixedCellHeight = 46
        // Multiple-interval selection lets the remove action work on several rows at once.
        sendList.selectionMode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
        sendList.cellRenderer = SendListCellRenderer()
        // Dropped paths are appended to selectedRoots as given, with no duplicate check here, then
        // the list view is refreshed from that collection.
        installDropTarget(sendList) { list ->
            selectedRoots.addAll(list)
            refreshSelectedRoots()
        }
    }

    /*
     * Builds the Swing content of the desktop window: a receive card for entering a one-time code and
     * a destination folder, a scrolling log of this run's events, and a devices area with a list page
     * and a remote explorer page. Every event row is read from activityModel, so addActivity and the
     * Clear button change the list only through that model. Buttons only forward to chooseDestination,
     * startReceiving and deviceDiscovery.refresh. The receive fields, device panels and
     * deviceDiscovery must be set before these builders run or their buttons are clicked.
     */
    private fun buildReceivePanel(): JPanel = JPanel(BorderLayout()).apply {
        background = DesktopTheme.background
        add(RoundedPanel().apply {
            layout = BorderLayout(0, 14); border = EmptyBorder(22, 22, 22, 22)
            val top = sectionHeader("Получить файлы", "Вставьте одноразовый P2P-код из FilePulse на Android или другом компьютере.")
            add(top, BorderLayout.NORTH)
            // The custom selection colours are set after applyFieldStyle, so they are not
            // overwritten by it.
            receiveCode.applyFieldStyle(); receiveCode.selectionColor = DesktopTheme.accentEnd; receiveCode.selectedTextColor = Color.WHITE
            add(receiveCode, BorderLayout.CENTER)
            val actions = JPanel(BorderLayout(10, 10)).apply {
                isOpaque = false
                val pathRow = JPanel(BorderLayout(8, 0)).apply { isOpaque = false }
                receiveDestination.applyFieldStyle()
                pathRow.add(receiveDestination, BorderLayout.CENTER)
                val pick = secondaryButton("Выбрать папку…")
                pick.addActionListener { chooseDestination(receiveDestination) }
                pathRow.add(pick, BorderLayout.EAST)
                add(pathRow, BorderLayout.CENTER)
                startReceiveButton.addActionListener { startReceiving() }
                add(startReceiveButton, BorderLayout.EAST)
            }
            add(actions, BorderLayout.SOUTH)
        }, BorderLayout.CENTER)
    }

    private fun buildActivity(): JPanel = RoundedPanel().apply {
        layout = BorderLayout(0, 12); border = EmptyBorder(18, 18, 18, 18)
        add(JPanel(BorderLayout()).apply {
            isOpaque = false
            add(JLabel("События текущего запуска").applyTextStyle(18f, DesktopTheme.textPrimary, Font.BOLD), BorderLayout.WEST)
            val clear = secondaryButton("Очистить")
            // The model is emptied first and one confirmation entry is then added, so after
            // clearing the list holds exactly one row.
            clear.addActionListener { activityModel.clear(); addActivity("История очищена", "Список локальных событий сброшен", "Готово", true) }
            add(clear, BorderLayout.EAST)
        }, BorderLayout.NORTH)
        add(activityList(12), BorderLayout.CENTER)
    }

    /**
     * With a fixed cell height of 58 px, rows = 12 asks for a viewport about 12 × 58 = 696 px
     * tall.
     */
    private fun activityList(rows: Int): JScrollPane = JScrollPane(JList(activityModel).apply {
        visibleRowCount = rows; fixedCellHeight = 58; background = DesktopTheme.panel; foreground = DesktopTheme.textPrimary
        selectionBackground = DesktopTheme.panelLight
        // Each row is rebuilt as a fresh panel on every paint. The dot and the status text are
        // green-styled when success is true and warning-styled otherwise.
        cellRenderer = object : ListCellRenderer<ActivityEntry> {
            override fun getListCellRendererComponent(
                list: JList<out ActivityEntry>,
                value: ActivityEntry?,
                index: Int,
                isSelected: Boolean,
                cellHasFocus: Boolean
            ): Component {
                // A null value renders as a blank panel, so the list never dereferences a missing
                // entry.
                val entry = value ?: return JPanel()
                return JPanel(BorderLayout(10, 8)).apply {
                    border = EmptyBorder(9, 12, 9, 12)
                    background = if (isSelected) DesktopTheme.panelLight else DesktopTheme.panel
                    val dot = JLabel("●").apply {
                        foreground = if (entry.successful) DesktopTheme.success else DesktopTheme.danger
                    }
                    val left = JLabel("${entry.time}  ${entry.title}").apply { applyTextStyle(11f, DesktopTheme.textSecondary, Font.BOLD) }
                    val top = JPanel(FlowLayout(FlowLayout.LEFT, 0, 0)).apply {
                        // An alpha of zero lets the row's selected or alternate background show
                        // through behind the dot and time line.
                        background = Color(0, 0, 0, 0); add(dot); add(Box.createHorizontalStrut(8)); add(left)
                    }
                    add(top, BorderLayout.NORTH)
                    add(JLabel(entry.details).apply { applyTextStyle(12.5f, DesktopTheme.textSecondary, Font.PLAIN) }, BorderLayout.CENTER)
                    add(JLabel(entry.status).apply { applyTextStyle(10.5f, if (entry.successful) DesktopTheme.success else DesktopTheme.danger, Font.BOLD) }, BorderLayout.EAST)
                }
            }
        }
    }).darkStyle()

    private fun buildDevices(): JPanel = JPanel(BorderLayout()).apply {
        background = DesktopTheme.background
        devicePages.isOpaque = false
        // The list page is added under the constraint "list" and the explorer page under
        // "explorer". Switching pages relies on these exact strings matching what devicePages's
        // layout is asked to show.
        devicePages.add(JPanel(BorderLayout(0, 14)).apply {
            isOpaque = false
            val panel = RoundedPanel().apply {
                layout = BorderLayout(14, 0); border = EmptyBorder(14, 18, 14, 14)
                val left = JPanel().apply { isOpaque = false; layout = BoxLayout(this, BoxLayout.Y_AXIS) }
                left.add(JLabel("Устройства рядом").applyTextStyle(17f, DesktopTheme.textPrimary, Font.BOLD))
                left.add(Box.createVerticalStrut(3)); left.add(deviceCountLabel.apply { applyTextStyle(12f, DesktopTheme.textSecondary) })
                add(left, BorderLayout.CENTER)
                // The label is changed to the searching text before refresh is called, so the user
                // sees feedback even if results arrive later.
                val refresh = secondaryButton("Обновить"); refresh.addActionListener { deviceCountLabel.text = "Повторный поиск…"; deviceDiscovery.refresh() }
                add(refresh, BorderLayout.EAST)
            }
            add(panel, BorderLayout.NORTH)
            // A vertical BoxLayout stacks device rows top to bottom. The panel is transparent so
            // the rounded background behind it stays visible.
            deviceListPanel.isOpaque = false; deviceListPanel.layout = BoxLayout(deviceListPanel, BoxLayout.Y_AXIS)
            val scroll = JScrollPane(deviceListPanel).apply { border = null; viewport.isOpaque = false; isOpaque = false; verticalScrollBar.unitIncrement = 18 }
            add(scroll, BorderLayout.CENTER)
        }, "list")
        devicePages.add(buildRemoteExplorer(), "explorer")
        add(devicePages, BorderLayout.CENTER)
        // Draws the list page once with no devices, so it has content before discovery reports
        // anything.
        renderDiscoveredDevices(emptyList())
    }

    /*
     * Builds the remote-device file explorer page of the desktop window: a header, a toolbar, an
     * address and search row, a navigation sidebar, a file table and a status bar. Every way of moving
     * around (toolbar arrows, address field, sidebar, double-click, refresh) ends in
     * loadRemoteDirectory, which takes a directory id, or null for the device root. Search and sort go
     * to applyRemoteFilterAndSort, and the table shows entries from remoteFilesModel. The window keeps
     * its browsing state in remoteDirectory and remoteHistory. buildRemoteExplorer styles and places
     * the label, field, table and combo-box properties, so they must exist before it runs.
     */
    // Builds the remote file explorer: header, toolbar, navigation sidebar, file table and status bar.
    private fun buildRemoteExplorer(): JPanel {
        // Vertical gap of 12 separates the header card from the explorer card. The panel is
        // transparent so the window background shows through.
        val root = JPanel(BorderLayout(0, 12)).apply { isOpaque = false }
        root.add(
            RoundedPanel().apply {
                layout = BorderLayout(12, 0)
                border = EmptyBorder(12, 14, 12, 14)
                add(
                    secondaryButton(localized("← Устройства", "← Пристрої")).apply {
                        // Only switches cards. The loaded directory, history and selection stay as
                        // they are for the next visit.
                        addActionListener { simpleCards.show(simplePages, "home") }
                    },
                    BorderLayout.WEST,
                )
                add(
                    JPanel().apply {
                        isOpaque = false
                        layout = BoxLayout(this, BoxLayout.Y_AXIS)
                        // Labels are styled here, inside the panel that holds them, so their text
                        // can later be updated elsewhere without restyling.
                        remoteDeviceLabel.applyTextStyle(16f, DesktopTheme.textPrimary, Font.BOLD)
                        remotePathLabel.applyTextStyle(11f, DesktopTheme.textSecondary)
                        add(remoteDeviceLabel)
                        add(Box.createVerticalStrut(2))
                        add(remotePathLabel)
                    },
                    BorderLayout.CENTER,
                )
                add(
                    JLabel(localized("●  Защищённое подключение", "●  Захищене підключення")).applyTextStyle(
                        11f,
                        DesktopTheme.success,
                        Font.BOLD,
                    ),
                    BorderLayout.EAST,
                )
            },
            BorderLayout.NORTH,
        )
        // Main explorer card: the toolbar stack goes NORTH, the sidebar WEST, the file table
        // CENTER and the status bar SOUTH.
        root.add(
            RoundedPanel(DesktopTheme.panel, 16, DesktopTheme.line).apply {
                layout = BorderLayout()
                add(
                    JPanel().apply {
                        isOpaque = false
                        layout = BoxLayout(this, BoxLayout.Y_AXIS)
                        add(
                            JPanel(FlowLayout(FlowLayout.LEFT, 8, 8)).apply {
                                isOpaque = false
                                // A bottom-only line of width 1 separates the action buttons from
                                // the navigation row below.
                                border = BorderFactory.createMatteBorder(0, 0, 1, 0, DesktopTheme.line)
                                add(
                                    GradientButton(localized("＋ Загрузить", "＋ Завантажити")).apply {
                                        addActionListener { uploadRemoteFiles() }
                                    },
                                )
                                add(
                                    secondaryButton(localized("Новая папка", "Нова папка")).apply {
                                        addActionListener { createRemoteFolder() }
                                    },
                                )
                                add(
                                    secondaryButton(localized("Скачать", "Завантажити")).apply {
                                        addActionListener {
                                            // Folders are dropped before download. If the
                                            // selection holds only folders, the call gets an empty
                                            // list.
                                            downloadRemoteFiles(selectedRemoteEntries().filterNot { it.directory })
                                        }
                                    },
                                )
                                add(
                                    secondaryButton(localized("Переименовать", "Перейменувати")).apply {
                                        addActionListener { renameRemoteEntry() }
                                    },
                                )
                                add(
                                    secondaryButton(localized("Удалить", "Видалити")).apply {
                                        addActionListener { deleteRemoteEntries() }
                                    },
                                )
                                add(
                                    secondaryButton(localized("Обновить", "Оновити")).apply {
                                        // Reloads the same id without touching history. With no
                                        // directory loaded, the id is null and the root is loaded.
                                        addActionListener { loadRemoteDirectory(remoteDirectory?.id, rememberHistory = false) }
                                    },
                                )
                            },
                        )
                        add(
                            JPanel(BorderLayout(8, 0)).apply {
                                isOpaque = false
                                border = EmptyBorder(9, 10, 9, 10)
                                add(
                                    JPanel(FlowLayout(FlowLayout.LEFT, 6, 0)).apply {
                                        isOpaque = false
                                        add(
                                            secondaryButton("←").apply {
                                                toolTipText = localized("Назад", "Назад")
                                                addActionListener {
                                                    if (remoteHistory.isNotEmpty()) {
                                                        // Pops the most recent history entry and loads it
                                                        // without pushing, so pressing back repeatedly walks
                                                        // further back. With empty history the button does
                                                        // nothing.
                                                        loadRemoteDirectory(remoteHistory.removeAt(remoteHistory.lastIndex), rememberHistory = false)
                                                    }
                                                }
                                            },
                                        )
                                        add(
                                            secondaryButton("↑").apply {
                                                toolTipText = localized("На уровень выше", "На рівень вище")
                                                addActionListener {
                                                    // A null parentId (at the root, or nothing loaded)
                                                    // makes the up button do nothing, instead of falling
                                                    // back to the root.
                                                    remoteDirectory?.parentId?.let {
                                                        loadRemoteDirectory(it)
                                                    }
                                                }
                                            },
                                        )
                                        add(
                                            secondaryButton(localized("Корень", "Корінь")).apply {
                                                toolTipText = localized("Корень устройства", "Корінь пристрою")
                                                // Null asks loadRemoteDirectory for the device root,
                                                // the same as the sidebar items and an address of
                                                // "/".
                                                addActionListener { loadRemoteDirectory(null) }
                                            },
                                        )
                                    },
                                    BorderLayout.WEST,
                                )
                                remoteAddressField.applyFieldStyle()
                                remoteAddressField.toolTipText = localized("Введите полный путь и нажмите Enter", "Введіть повний шлях і натисніть Enter")
                                remoteAddressField.addActionListener {
                                    // Whitespace is trimmed first. For example, "  /  " becomes
                                    // "/" and then null (root), an empty field becomes null, and
                                    // "/data/docs" is passed as is.
                                    val value = remoteAddressField.text.trim()
                                    loadRemoteDirectory(value.takeIf { it.isNotBlank() && it != "/" })
                                }
                                add(remoteAddressField, BorderLayout.CENTER)
                                add(
                                    JPanel(BorderLayout(8, 0)).apply {
                                        isOpaque = false
                                        // Fixed preferred size of 420 by 38 for the search and
                                        // sort group on the EAST side. The address field in CENTER
                                        // takes whatever width is left.
                                        preferredSize = Dimension(420, 38)
                                        remoteSearchField.applyFieldStyle()
                                        remoteSearchField.toolTipText = localized("Поиск в текущей папке", "Пошук у поточній папці")
                                        // insertUpdate and removeUpdate fire for typing and
                                        // deleting; changedUpdate fires for attribute changes. All
                                        // three refilter, so the view always matches the field
                                        // text.
                                        remoteSearchField.document.addDocumentListener(object : DocumentListener {
                                            override fun insertUpdate(e: DocumentEvent) = applyRemoteFilterAndSort()
                                            override fun removeUpdate(e: DocumentEvent) = applyRemoteFilterAndSort()
                                            override fun changedUpdate(e: DocumentEvent) = applyRemoteFilterAndSort()
                                        })
                                        add(remoteSearchField, BorderLayout.CENTER)
                                        // Changing the sort choice reapplies both sort and the
                                        // current search filter through the same method.
                                        remoteSortBox.addActionListener { applyRemoteFilterAndSort() }
                                        remoteSortBox.preferredSize = Dimension(165, 38)
                                        add(remoteSortBox, BorderLayout.EAST)
                                    },
                                    BorderLayout.EAST,
                                )
                            },
                        )
                    },
                    BorderLayout.NORTH,
                )
                add(
                    JPanel(BorderLayout()).apply {
                        background = DesktopTheme.background
                        // Width 0 would mean nothing here, so only the 218-pixel width matters.
                        // BorderLayout stretches a WEST component to the full height.
                        preferredSize = Dimension(218, 0)
                        border = BorderFactory.createMatteBorder(0, 0, 0, 1, DesktopTheme.line)
                        add(
                            JPanel().apply {
                                isOpaque = false
                                layout = BoxLayout(this, BoxLayout.Y_AXIS)
                                border = EmptyBorder(12, 10, 12, 10)
                                add(
                                    JLabel(localized("РАСПОЛОЖЕНИЯ", "РОЗТАШУВАННЯ")).applyTextStyle(10f, DesktopTheme.textSecondary, Font.BOLD).apply {
                                        border = EmptyBorder(0, 8, 8, 0)
                                    },
                                )
                                add(
                                    NavButton(localized("Файлы устройства", "Файли пристрою"), "devices").apply {
                                        // Shown as the selected item from the start. Both this
                                        // item and the root-folder item load the root.
                                        selectedNav = true
                                        addActionListener { loadRemoteDirectory(null) }
                                    },
                                )
                                add(Box.createVerticalStrut(4))
                                add(
                                    NavButton(localized("Корневая папка", "Коренева папка"), "dashboard").apply {
                                        addActionListener { loadRemoteDirectory(null) }
                                    },
                                )
                                add(Box.createVerticalStrut(4))
                                add(
                                    NavButton(localized("Передача файлов", "Передавання файлів"), "transfers").apply {
                                        // Leaves the explorer, just like the header back button.
                                        addActionListener { simpleCards.show(simplePages, "home") }
                                    },
                                )
                            },
                            BorderLayout.NORTH,
                        )
                    },
                    BorderLayout.WEST,
                )
                // Multiple interval selection lets the download, delete and context-menu actions
                // act on several rows at once.
                remoteFilesTable.selectionModel.selectionMode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                remoteFilesTable.rowHeight = 46
                remoteFilesTable.background = DesktopTheme.panel
                remoteFilesTable.foreground = DesktopTheme.textPrimary
                remoteFilesTable.selectionBackground = DesktopTheme.panelLight
                remoteFilesTable.gridColor = DesktopTheme.line
                remoteFilesTable.showHorizontalLines = true
                remoteFilesTable.showVerticalLines = false
                remoteFilesTable.tableHeader.apply {
                    background = DesktopTheme.background
                    foreground = DesktopTheme.textSecondary
                    font = DesktopTheme.font(11f, Font.BOLD)
                    // Width 0 here only fixes the header height at 34. The header width follows
                    // the table columns.
                    preferredSize = Dimension(0, 34)
                }
                // One renderer for every column. It ignores the cell value and formats from the
                // entry: name with icon, modification time, type, or size.
                remoteFilesTable.setDefaultRenderer(Any::class.java, object : DefaultTableCellRenderer() {
                    override fun getTableCellRendererComponent(
                        table: JTable,
                        value: Any?,
                        selected: Boolean,
                        focused: Boolean,
                        row: Int,
                        column: Int,
                    ): Component {
                        // The view row is mapped to a model row, so the right entry is shown even
                        // if a row sorter reorders rows. Without a sorter the index stays the
                        // same.
                        val entry = remoteFilesModel.entryAt(table.convertRowIndexToModel(row)) ?: return this
                        if (column == 0) {
                            // A fresh panel is built on every render call for the name column. Its
                            // background is set by hand from the selected flag because the panel
                            // bypasses the default renderer's colouring.
                            return JPanel(BorderLayout(10, 0)).apply {
                                background = if (selected) table.selectionBackground else table.background
                                border = EmptyBorder(4, 8, 4, 8)
                                add(RemoteFileIcon(entry.directory), BorderLayout.WEST)
                                add(JLabel(entry.name).applyTextStyle(13f, DesktopTheme.textPrimary, Font.BOLD), BorderLayout.CENTER)
                            }
                        }
                        // Column 1 shows the time, column 2 the type, and any other column the
                        // size. Folders show "—" for size, and formatBytes turns a file's byte
                        // count into text.
                        return super.getTableCellRendererComponent(
                            table,
                            when (column) {
                                // modified is treated as epoch milliseconds in the system time
                                // zone. A value of 0 or less shows "—" instead of a 1970 date.
                                1 -> if (entry.modified > 0) Instant.ofEpochMilli(entry.modified).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("dd.MM.yyyy, HH:mm")) else "—"
                                // Takes the text after the last dot, uppercased: "report.pdf"
                                // gives PDF and "archive.tar.gz" gives GZ. A name with no dot,
                                // such as "README", gets the localized file label instead.
                                2 -> if (entry.directory) localized("Папка", "Папка") else entry.name.substringAfterLast('.', localized("Файл", "Файл")).uppercase()
                                else -> if (entry.directory) "—" else formatBytes(entry.size)
                            },
                            selected,
                            focused,
                            row,
                            column,
                        ).also {
                            // The background is set again after super, so text columns use the
                            // same selected and unselected colours as the name panel.
                            it.background = if (selected) table.selectionBackground else table.background
                            it.foreground = DesktopTheme.textSecondary
                            // DefaultTableCellRenderer returns itself, so this border applies to
                            // the component being returned.
                            border = EmptyBorder(0, 8, 0, 8)
                            it.font = DesktopTheme.font(12f)
                        }
                    }
                })
                // Preferred widths set the starting proportions, about 500:175:90:100. The table's
                // resize mode decides how extra or missing space is shared out.
                remoteFilesTable.columnModel.getColumn(0).preferredWidth = 500
                remoteFilesTable.columnModel.getColumn(1).preferredWidth = 175
                remoteFilesTable.columnModel.getColumn(2).preferredWidth = 90
                remoteFilesTable.columnModel.getColumn(3).preferredWidth = 100
                // The status bar is refreshed on every selection change, including the changes
                // made by reloads and right-clicks.
                remoteFilesTable.selectionModel.addListSelectionListener { updateRemoteSelectionStatus() }
                remoteFilesTable.addMouseListener(object : MouseAdapter() {
                    override fun mouseClicked(e: MouseEvent) {
                        // Double-click acts on the selection rather than the point clicked. It
                        // only opens a folder or downloads a file when exactly one row is
                        // selected; with several rows selected, singleOrNull yields null and
                        // nothing happens.
                        if (e.clickCount == 2) {
                            selectedRemoteEntries().singleOrNull()?.let { entry ->
                                if (entry.directory) loadRemoteDirectory(entry.id)
                                else downloadRemoteFiles(listOf(entry))
                            }
                        }
                        // Right-clicking an unselected row replaces the selection with that row.
                        // Right-clicking inside an existing multi-selection keeps it, so the menu
                        // acts on all of those rows. Clicking empty space gives row -1 and keeps
                        // the current selection.
                        if (SwingUtilities.isRightMouseButton(e)) {
                            val row = remoteFilesTable.rowAtPoint(e.point)
                            if (row >= 0 && !remoteFilesTable.isRowSelected(row)) {
                                remoteFilesTable.setRowSelectionInterval(row, row)
                            }
                            // A new context menu is built on each right-click, at the click
                            // position, so it reflects the selection just set above.
                            remoteContextMenu().show(e.component, e.x, e.y)
                        }
                    }
                })
                // Wrapping the table in a scroll pane gives it scrolling and shows the column
                // header at the top.
                add(JScrollPane(remoteFilesTable).darkStyle(), BorderLayout.CENTER)
                add(
                    JPanel(BorderLayout()).apply {
                        background = DesktopTheme.background
                        border = EmptyBorder(7, 12, 7, 12)
                        // remoteStatusLabel goes on the left, where updateRemoteSelectionStatus
                        // writes the selection summary. A fixed note about remote permissions sits
                        // on the right.
                        remoteStatusLabel.applyTextStyle(11f, DesktopTheme.textSecondary)
                        add(remoteStatusLabel, BorderLayout.WEST)
                        add(
                            JLabel(localized("Полный доступ управляется правами удалённого устройства", "Повний доступ визначається дозволами віддаленого пристрою")).applyTextStyle(
                                11f,
                                DesktopTheme.textSecondary,
                            ),
                            BorderLayout.EAST,
                        )
                    },
                    BorderLayout.SOUTH,
                )
            },
            BorderLayout.CENTER,
        )
        return root
    }

    /*
     * Shows the devices found on the local network as clickable cards, and moves the window into a
     * remote file explorer when one is chosen. renderDiscoveredDevices rebuilds the list panel on
     * every call. It shows either one empty-state card or one row per device, each row built by
     * deviceRow. Each row's buttons, and a click anywhere else on it, lead to openRemoteDevice or
     * sendToDevice. The remote* fields are state shared by the explorer, and openRemoteDevice resets
     * all of them together before it switches cards and starts loading a directory.
     */
    private fun renderDiscoveredDevices(devices: List<DesktopDiscoveredDevice>) {
        deviceListPanel.removeAll()
        // Picks the status text by count: 0 gives the searching message, 1 gives the singular
        // text, and for example 3 gives the plural text ending in ": 3".
        deviceCountLabel.text = when (devices.size) {
            0 -> "FilePulse ищет активные телефоны, планшеты, ТВ и компьютеры в локальной сети"
            1 -> "Найдено 1 активное устройство"
            else -> "Найдено активных устройств: ${devices.size}"
        }
        if (devices.isEmpty()) {
            val empty = RoundedPanel()
            empty.alignmentX = Component.LEFT_ALIGNMENT
            // Under the list's vertical BoxLayout the card stretches to full width, but its height
            // stops at 330 px.
            empty.maximumSize = Dimension(Int.MAX_VALUE, 330)
            empty.layout = BorderLayout(20, 0)
            empty.border = EmptyBorder(24, 24, 24, 24)

            val ghostContent = JPanel()
            ghostContent.isOpaque = false
            ghostContent.layout = BoxLayout(ghostContent, BoxLayout.Y_AXIS)
            ghostContent.add(JLabel("Устройства пока не найдены").applyTextStyle(19f, DesktopTheme.textPrimary, Font.BOLD))
            ghostContent.add(Box.createVerticalStrut(8))
            ghostContent.add(wrappedBody(
                "Откройте FilePulse на другом устройстве и подключите его к той же локальной сети. Устройство появится здесь автоматически.",
            ))
            // The glue takes up spare height, which pins the status line to the bottom of the
            // card.
            ghostContent.add(Box.createVerticalGlue())
            ghostContent.add(JLabel("Этот компьютер уже виден другим устройствам FilePulse").applyTextStyle(12f, DesktopTheme.success, Font.BOLD))
            empty.add(ghostContent, BorderLayout.CENTER)

            val qrs = JPanel(GridLayout(1, 2, 12, 0))
            qrs.isOpaque = false
            // This sets the width of the EAST region; with a 12 px gap, each of the two QR cards
            // gets about (270 - 12) / 2 = 129 px.
            qrs.preferredSize = Dimension(270, 150)
            qrs.add(storeQrCard("Google Play", "https://play.google.com/store/apps/details?id=com.elnedex.filepulse"))
            qrs.add(storeQrCard("RuStore", "https://www.rustore.ru/catalog/app/com.elnedex.filepulse"))
            empty.add(qrs, BorderLayout.EAST)

            deviceListPanel.add(empty)
        } else {
            devices.forEach { device ->
                deviceListPanel.add(deviceRow(device))
                // The spacer goes in after every row, the last one too, so n devices add n 10 px
                // struts.
                deviceListPanel.add(Box.createVerticalStrut(10))
            }
        }
        // Children changed after removeAll, so revalidate is needed to lay them out again and
        // repaint to clear the old rows from the screen.
        deviceListPanel.revalidate()
        deviceListPanel.repaint()
    }

    private fun deviceRow(device: DesktopDiscoveredDevice): JPanel {
        val row = RoundedPanel()
        row.alignmentX = Component.LEFT_ALIGNMENT
        // A fixed 86 px height keeps each row from stretching in the vertical BoxLayout, while its
        // width can still fill the list.
        row.maximumSize = Dimension(Int.MAX_VALUE, 86)
        row.preferredSize = Dimension(700, 86)
        row.layout = BorderLayout(14, 0)
        row.border = EmptyBorder(13, 18, 13, 14)
        row.cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
        row.add(DeviceTypeIcon(device.type), BorderLayout.WEST)
        val info = JPanel()
        info.isOpaque = false
        info.layout = BoxLayout(info, BoxLayout.Y_AXIS)
        info.add(JLabel(device.name).applyTextStyle(15f, DesktopTheme.textPrimary, Font.BOLD))
        info.add(Box.createVerticalStrut(4))
        info.add(JLabel("${deviceTypeName(device.type)} • ${device.address}").applyTextStyle(12f, DesktopTheme.textSecondary))
        row.add(info, BorderLayout.CENTER)
        val actions = JPanel(FlowLayout(FlowLayout.RIGHT, 12, 8)).apply { isOpaque = false }
        actions.add(JLabel(localized("● В сети", "● У мережі")).applyTextStyle(12f, DesktopTheme.success, Font.BOLD))
        val openFiles = secondaryButton(localized("Открыть файлы", "Відкрити файли"))
        openFiles.addActionListener { openRemoteDevice(device) }
        actions.add(openFiles)
        val sendFiles = GradientButton(localized("Отправить файлы", "Надіслати файли"))
        sendFiles.addActionListener { sendToDevice(device) }
        actions.add(sendFiles)
        row.add(actions, BorderLayout.EAST)
        // This must run after every child is added, because installDeviceClick only walks the
        // components that already exist.
        installDeviceClick(row, device)
        return row
    }

    // Makes the whole row and its children clickable, leaving buttons to their own actions.
    private fun installDeviceClick(component: Component, device: DesktopDiscoveredDevice) {
        // Skipping buttons means a click on Open or Send runs only that button's action, not
        // openRemoteDevice as well.
        if (component is AbstractButton) return
        component.cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
        component.addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) = openRemoteDevice(device)
        })
        // The descent is needed because Swing sends mouse events to the deepest component under
        // the pointer, so a listener on the row alone would miss clicks on its labels and icon.
        if (component is Container) {
            component.components.forEach { installDeviceClick(it, device) }
        }
    }

    private fun openRemoteDevice(device: DesktopDiscoveredDevice) {
        remoteDevice = device
        // Every piece of state is cleared before the explorer card is shown, so the previous
        // device's listing, history and search text never appear under the new device's name.
        remoteDirectory = null
        remoteEntries = emptyList()
        remoteFilesModel.replace(emptyList())
        remoteHistory.clear()
        remoteSearchField.text = ""
        remoteDeviceLabel.text = device.name
        remotePathLabel.text = localized("Подключение к ${device.address}…", "Підключення до ${device.address}…")
        simpleCards.show(simplePages, "explorer")
        // Passes null, matching the remoteDirectory that was just cleared above.
        loadRemoteDirectory(null)
    }

    /*
     * Shows a phone's file listing in a Swing window. loadRemoteDirectory fetches a directory on an IO
     * coroutine, then on the UI stores it in shared fields. applyRemoteFilterAndSort filters those
     * fields by the search text and orders them by the chosen sort before replacing the table model.
     * The table selection drives both the status line and the popup menu, whose actions open a single
     * folder or act on the selected entries. Loading does nothing until remoteDevice is set.
     */
    internal fun loadRemoteDirectory(path: String?, rememberHistory: Boolean = true) {
        val device = remoteDevice ?: return
        remotePathLabel.text = localized("Загрузка…", "Завантаження…")
        scope.launch {
            runCatching {
                remoteFilesClient.list(device.url, path)
            }.onSuccess { directory ->
                ui {
                    // Remember the directory being left so that navigation can go back to it
                    val previous = remoteDirectory?.id
                    // History grows only when requested, when a directory was already shown, and
                    // when the id changes, so reloading the same folder adds no duplicate.
                    if (rememberHistory && previous != null && previous != directory.id) remoteHistory.add(previous)
                    remoteDirectory = directory
                    remotePathLabel.text = "${if (directory.fullAccess) localized("Полный доступ • ", "Повний доступ • ") else localized("Ограниченный доступ • ", "Обмежений доступ • ")}${directory.id.ifBlank { "/" }}"
                    remoteAddressField.text = directory.id.ifBlank { "/" }
                    remoteEntries = directory.entries
                    applyRemoteFilterAndSort()
                }
            }.onFailure { error ->
                ui {
                    remotePathLabel.text = localized("Файловый доступ недоступен", "Доступ до файлів недоступний")
                    showError(
                        localized(
                            "Не удалось открыть файлы на ${device.name}: ${error.message}",
                            "Не вдалося відкрити файли на ${device.name}: ${error.message}",
                        ),
                    )
                }
            }
        }
    }
    private fun applyRemoteFilterAndSort() {
        val query = remoteSearchField.text.trim().lowercase()
        // Index 0, and any other unmatched index, puts directories first (true sorts before false
        // when descending), then names ignoring case: folders "b" and "A" plus file "a.txt" give
        // A, b, a.txt.
        val comparator = when (remoteSortBox.selectedIndex) {
            1 -> compareBy<RemoteFileEntry> { it.name.lowercase() }
            2 -> compareByDescending<RemoteFileEntry> { it.modified }.thenBy { it.name.lowercase() }
            3 -> compareByDescending<RemoteFileEntry> { it.size }.thenBy { it.name.lowercase() }
            else -> compareByDescending<RemoteFileEntry> { it.directory }.thenBy { it.name.lowercase() }
        }
        remoteFilesModel.replace(
            remoteEntries.asSequence()
                .filter { query.isEmpty() || it.name.lowercase().contains(query) }
                .sortedWith(comparator)
                .toList(),
        )
        // The status is recomputed because the row count now follows the filtered list.
        updateRemoteSelectionStatus()
    }
    private fun selectedRemoteEntries(): List<RemoteFileEntry> =
        remoteFilesTable.selectedRows.asList().mapNotNull { row -> remoteFilesModel.entryAt(remoteFilesTable.convertRowIndexToModel(row)) }
    private fun updateRemoteSelectionStatus() {
        val selected = selectedRemoteEntries()
        remoteStatusLabel.text = if (selected.isEmpty()) {
            localized("${remoteFilesModel.rowCount} объектов", "${remoteFilesModel.rowCount} об’єктів")
        } else {
            // Only files add to the byte total: two folders plus a 1024-byte file read as 3
            // selected, 2 folders, and formatBytes(1024).
            localized(
                "Выбрано: ${selected.size}  •  ${selected.count { it.directory }} папок  •  ${formatBytes(selected.filterNot(RemoteFileEntry::directory).sumOf(RemoteFileEntry::size))}",
                "Вибрано: ${selected.size}  •  ${selected.count { it.directory }} папок  •  ${formatBytes(selected.filterNot(RemoteFileEntry::directory).sumOf(RemoteFileEntry::size))}",
            )
        }
    }
    private fun remoteContextMenu(): JPopupMenu =
        JPopupMenu().apply {
            background = DesktopTheme.panelLight
            border = BorderFactory.createLineBorder(DesktopTheme.line)
            // The selection is captured when the menu is built, so the actions use that snapshot
            // even if the selection changes later.
            val selected = selectedRemoteEntries()
            val single = selected.singleOrNull()
            // A single selected folder is opened; otherwise the selected files are downloaded and
            // folders are skipped, so a mixed selection downloads only its files.
            add(JMenuItem(if (single?.directory == true) localized("Открыть", "Відкрити") else localized("Скачать", "Завантажити")).also { item ->
                item.addActionListener {
                    if (single?.directory == true) loadRemoteDirectory(single.id)
                    else downloadRemoteFiles(selected.filterNot(RemoteFileEntry::directory))
                }
            })
            addSeparator()
            add(JMenuItem(localized("Переименовать", "Перейменувати")).also { item ->
                item.isEnabled = selected.size == 1
                item.addActionListener { renameRemoteEntry() }
            })
            add(JMenuItem(localized("Удалить", "Видалити")).also { item ->
                item.isEnabled = selected.isNotEmpty()
                item.addActionListener { deleteRemoteEntries() }
            })
        }

    /*
     * Runs the remote file actions and local-to-device sends for the currently open remote device and
     * folder. Each action reads remoteDevice and remoteDirectory, returns quietly when either is
     * missing or a dialog is cancelled, and gathers input on the calling thread through choosers,
     * prompts and confirmations. The network work then runs in a coroutine on an IO scope. Create and
     * rename report back through ui, reloading the listing on success or showing the error otherwise.
     * Upload, download, delete and send hand off to helper functions together with the window, and
     * sends are limited to one at a time by transferJob.
     */
    private fun uploadRemoteFiles() {
        // Device and directory are captured before the dialog opens, so the upload targets the
        // folder that was open when the action started.
        val device = remoteDevice ?: return
        val directory = remoteDirectory ?: return
        val chooser = JFileChooser().apply {
            dialogTitle = localized("Выберите файлы для ${device.name}", "Виберіть файли для ${device.name}")
            fileSelectionMode = JFileChooser.FILES_ONLY
            isMultiSelectionEnabled = true
        }
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return
        // Uses the multi-selection array when it has items, otherwise falls back to the single
        // selectedFile, and to an empty list when that is null too.
        val paths = chooser.selectedFiles.takeIf { it.isNotEmpty() }?.map(File::toPath)
            ?: listOfNotNull(chooser.selectedFile?.toPath())
        if (paths.isEmpty()) return
        setStatus(localized("Загрузка файлов на ${device.name}…", "Завантаження файлів на ${device.name}…"))
        scope.launch {
            UploadRemoteFilesTask(files = paths, window = this@FilePulseDesktopWindow, device = device, directory = directory).run()
        }
    }

    private fun downloadRemoteFiles(entries: List<RemoteFileEntry>) {
        if (entries.isEmpty()) return
        val device = remoteDevice ?: return
        val target = NativeFolderPicker.choose(
            owner = this,
            title = localized("Куда скачать файлы", "Куди завантажити файли"),
            initialFolder = savedDownloadFolder(),
        ) ?: return
        setStatus(localized("Скачивание с ${device.name}…", "Завантаження з ${device.name}…"))
        scope.launch {
            DownloadRemoteFilesTask(
                entries = entries,
                window = this@FilePulseDesktopWindow,
                device = device,
                destination = target,
            ).run()
        }
    }

    private fun createRemoteFolder() {
        val device = remoteDevice ?: return
        val directory = remoteDirectory ?: return
        val name = showTextPrompt(
            title = localized("Новая папка", "Нова папка"),
            label = localized("Название новой папки", "Назва нової папки"),
        )?.trim().orEmpty()
        // Trimming happens first, so a name made only of spaces counts as blank and sends no
        // request.
        if (name.isBlank()) return
        scope.launch {
            // runCatching routes any thrown error to onFailure, which uses a localized fallback
            // when the exception has no message; both branches go through ui because this runs on
            // an IO thread.
            runCatching { remoteFilesClient.createFolder(device.url, directory.id, name) }
                .onSuccess { ui { loadRemoteDirectory(directory.id) } }
                .onFailure { error ->
                    ui { showError(error.message ?: localized("Не удалось создать папку", "Не вдалося створити папку")) }
                }
        }
    }

    private fun renameRemoteEntry() {
        val device = remoteDevice ?: return
        val directory = remoteDirectory ?: return
        // Rename needs exactly one selected entry; with none or several, singleOrNull gives null
        // and nothing happens.
        val entry = selectedRemoteEntries().singleOrNull() ?: return
        val name = showTextPrompt(
            title = localized("Переименовать", "Перейменувати"),
            label = localized("Новое имя", "Нова назва"),
            initial = entry.name,
        )?.trim().orEmpty()
        // A trimmed name equal to the current one skips the request.
        if (name.isBlank() || name == entry.name) return
        scope.launch {
            runCatching { remoteFilesClient.rename(device.url, entry.id, name) }
                .onSuccess { ui { loadRemoteDirectory(directory.id) } }
                .onFailure { error ->
                    ui { showError(error.message ?: localized("Не удалось переименовать", "Не вдалося перейменувати")) }
                }
        }
    }

    private fun deleteRemoteEntries() {
        val device = remoteDevice ?: return
        val directory = remoteDirectory ?: return
        val entries = selectedRemoteEntries()
        if (entries.isEmpty()) return
        // The prompt includes the selection count, for example "(3)" when three entries are
        // selected.
        val confirmed = showConfirmation(
            title = localized("Удаление", "Видалення"),
            message = localized(
                "Удалить выбранные объекты (${entries.size})?",
                "Видалити вибрані об’єкти (${entries.size})?",
            ),
        )
        if (!confirmed) return
        scope.launch {
            deleteRemoteEntries(entries, device, directory)
        }
    }

    private fun sendToDevice(device: DesktopDiscoveredDevice) {
        // An active send makes this a no-op before the chooser even opens.
        if (transferJob?.isActive == true) return
        val chooser = JFileChooser().apply {
            dialogTitle = "Что отправить на ${device.name}"
            // Unlike upload, folders can be chosen as well as files.
            fileSelectionMode = JFileChooser.FILES_AND_DIRECTORIES
            isMultiSelectionEnabled = true
        }
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return
        val selected = chooser.selectedFiles.takeIf { it.isNotEmpty() }?.toList()
            ?: listOfNotNull(chooser.selectedFile)
        if (selected.isEmpty()) return
        sendPathsToDevice(device, selected.map(File::toPath))
    }

    private fun sendSelectedToDevice(device: DesktopDiscoveredDevice) {
        // An empty selection shows an error instead of starting a send.
        if (selectedRoots.isEmpty()) {
            showError(copy.selectFilesFirst)
            return
        }
        sendPathsToDevice(device, selectedRoots.toList())
    }

    private fun sendPathsToDevice(device: DesktopDiscoveredDevice, paths: List<Path>) {
        // Repeated here because sendSelectedToDevice reaches this method without its own check.
        if (transferJob?.isActive == true) return
        // The generation is bumped before launching, so after two sends the third carries 3.
        transferGeneration += 1
        val generation = transferGeneration
        // Busy state and the transfer view are set up before the coroutine starts, with progress
        // shown as indeterminate and no byte counts.
        setBusy(true)
        beginTransfer()
        updateTransferProgress(
            title = localized("Подготовка отправки", "Підготовка надсилання"),
            details = localized("Устройство: ${device.name}", "Пристрій: ${device.name}"),
            indeterminate = true,
        )
        // Storing the Job is what lets the isActive checks above detect a running send.
        transferJob = scope.launch {
            SendPathsToDeviceTask(paths, this@FilePulseDesktopWindow, device, generation).run()
        }
    }

    private fun deviceTypeName(type: String): String = DesktopI18n.deviceType(type)

    /*
     * Builds the parts of a desktop window: rounded info cards, a phone-setup card with two app-store
     * QR codes, and a live gradient hero area. The window reads the ambient animation settings from
     * per-user Preferences when it is built. It passes them to the gradient panel. Saving writes every
     * key back and then updates both the window's copy and the panel's copy. Labels in the settings UI
     * resolve through a small Russian, Ukrainian or English lookup.
     */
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

    /**
     * Shows the ambient dialog's working value in its live preview and on its two colour buttons.
     */
    private fun refreshPreview(
        preview: AmbientGradientPanel,
        working: DesktopAmbientSettings,
        primaryButton: AppButton,
        secondaryColorButton: AppButton,
    ) {
        preview.ambientSettings = working
        primaryButton.text = colorHex(working.primary)
        primaryButton.foreground = working.primary
        secondaryColorButton.text = colorHex(working.secondary)
        secondaryColorButton.foreground = working.secondary
    }

    /*
     * Builds and runs the dialog that edits the ambient header gradient of the desktop window. The
     * dialog starts from the settings the window loaded when it was created. It wraps that value in
     * one mutable reference that every control's listener swaps for an edited copy, and the listener
     * then refreshes the live preview. The controls and the preview always show that working value.
     * Save hands it to persistAmbientSettings, while Cancel closes the dialog and drops it.
     */
    // Edits a working copy of the ambient settings; only Save persists it.
    private fun showAmbientSettings() {
        val original = ambientSettings
        // The listener lambdas share this one variable. Each edit replaces it with a copy, so
        // original keeps the value the dialog opened with.
        var working = original
        // The combo index maps to this key order, and paletteLabels holds one extra last entry, so
        // index paletteKeys.size always means the custom palette.
        val paletteKeys = DesktopAmbientPalettes.presets.keys.toList()
        val paletteLabels = listOf(
            ambientText("Фирменная палитра", "Signature palette"),
            ambientText("Фиолетовый", "Violet"),
            ambientText("Синий", "Blue"),
            ambientText("Розовый", "Pink"),
            ambientText("Бирюзовый", "Cyan"),
            ambientText("Своя палитра", "Custom palette"),
        )

        val dialog = themedDialog(
            title = ambientText("Эмбиент-градиент", "Ambient gradient"),
            heading = ambientText("Настройки эмбиент-анимации", "Ambient animation settings"),
            message = ambientText(
                "Настройте живой градиент в верхней зоне экрана передачи",
                "Customize the live gradient in the transfer header",
            ),
            icon = null,
        )
        val preview = AmbientGradientPanel(working).apply {
            alignmentX = Component.CENTER_ALIGNMENT
            preferredSize = Dimension(554, 132)
            minimumSize = preferredSize
            maximumSize = preferredSize
            border = BorderFactory.createLineBorder(DesktopTheme.line)
            add(
                JLabel(ambientText("Предпросмотр", "Preview")).applyTextStyle(
                    12f,
                    DesktopTheme.textSecondary,
                    Font.BOLD,
                ).apply { border = EmptyBorder(12, 14, 0, 0) },
                BorderLayout.NORTH,
            )
        }
        val enabledSwitch = AppToggleSwitch(working.enabled)
        val paletteCombo = AppComboBox(paletteLabels.toTypedArray()).apply {
            val selectedIndex = paletteKeys.indexOf(working.palette)
            // A palette id missing from the presets, such as "custom", gives indexOf -1 and
            // selects that last custom entry.
            setSelectedIndex(if (selectedIndex >= 0) selectedIndex else paletteKeys.size)
            preferredSize = Dimension(210, 40)
        }
        val primaryButton = secondaryButton(colorHex(working.primary)).apply {
            foreground = working.primary
            preferredSize = Dimension(116, 40)
        }
        val secondaryColorButton = secondaryButton(colorHex(working.secondary)).apply {
            foreground = working.secondary
            preferredSize = Dimension(116, 40)
        }
        // Index i here pairs with label i in the combo below, so for example Large stores 125.
        val sizeValues = listOf(75, 100, 125)
        val sizeCombo = AppComboBox(
            arrayOf(
                ambientText("Маленький", "Small"),
                ambientText("Средний", "Medium"),
                ambientText("Большой", "Large"),
            ),
        ).apply {
            // Unknown values fall back to the middle entry.
            selectedIndex = sizeValues.indexOf(working.sizePercent).takeIf { it >= 0 } ?: 1
            preferredSize = Dimension(150, 40)
        }
        val speedValues = listOf(50, 100, 150)
        val speedCombo = AppComboBox(
            arrayOf(
                ambientText("Медленно", "Slow"),
                ambientText("Обычно", "Normal"),
                ambientText("Быстро", "Fast"),
            ),
        ).apply {
            // Unknown values fall back to the middle entry.
            selectedIndex = speedValues.indexOf(working.speedPercent).takeIf { it >= 0 } ?: 1
            preferredSize = Dimension(150, 40)
        }

        // Every listener follows the same order: it first replaces working, then calls
        // refreshPreview, so the preview always draws the latest value.
        enabledSwitch.addActionListener {
            working = working.copy(enabled = enabledSwitch.isSelected)
            refreshPreview(preview, working, primaryButton, secondaryColorButton)
        }
        paletteCombo.addActionListener {
            val selectedIndex = paletteCombo.selectedIndex
            // Picking a preset overwrites both colors with that preset's pair. Picking the last
            // entry keeps the current colors and only marks the palette as custom.
            working = if (selectedIndex in paletteKeys.indices) {
                val id = paletteKeys[selectedIndex]
                val palette = DesktopAmbientPalettes.presets.getValue(id)
                working.copy(palette = id, primary = palette.first, secondary = palette.second)
            } else {
                working.copy(palette = "custom")
            }
            refreshPreview(preview, working, primaryButton, secondaryColorButton)
        }
        primaryButton.addActionListener {
            // A null result from the picker leaves the settings and the combo untouched.
            DesktopColorPicker.show(dialog, DesktopColorPicker.primaryColorTitle(), working.primary)?.let { color ->
                working = working.copy(palette = "custom", primary = color)
                // The color is stored before the combo moves to the custom entry. If that move
                // fires the combo's listener, its else branch only sets palette to custom and
                // keeps the new color.
                paletteCombo.selectedIndex = paletteKeys.size
                refreshPreview(preview, working, primaryButton, secondaryColorButton)
            }
        }
        secondaryColorButton.addActionListener {
            DesktopColorPicker.show(dialog, DesktopColorPicker.secondaryColorTitle(), working.secondary)?.let { color ->
                working = working.copy(palette = "custom", secondary = color)
                paletteCombo.selectedIndex = paletteKeys.size
                refreshPreview(preview, working, primaryButton, secondaryColorButton)
            }
        }
        sizeCombo.addActionListener {
            // The index is assumed to be 0 to 2, matching the three labels one to one.
            working = working.copy(sizePercent = sizeValues[sizeCombo.selectedIndex])
            refreshPreview(preview, working, primaryButton, secondaryColorButton)
        }
        speedCombo.addActionListener {
            working = working.copy(speedPercent = speedValues[speedCombo.selectedIndex])
            refreshPreview(preview, working, primaryButton, secondaryColorButton)
        }

        val content = JPanel().apply {
            isOpaque = false
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
            border = EmptyBorder(0, 24, 16, 24)
            // The width of 602 is the 554 used by the preview and the card, plus 24 of border on
            // each side.
            preferredSize = Dimension(602, 486)
            add(preview)
            add(Box.createVerticalStrut(12))
            add(
                settingsCard(EmptyBorder(3, 16, 3, 12)).apply {
                    alignmentX = Component.CENTER_ALIGNMENT
                    // With preferred, minimum and maximum all equal, BoxLayout cannot stretch or
                    // shrink the card, which holds five rows and four dividers.
                    preferredSize = Dimension(554, 280)
                    minimumSize = preferredSize
                    maximumSize = preferredSize
                    add(settingsControlRow(ambientText("Эмбиент-анимация", "Ambient animation"), enabledSwitch))
                    add(settingsCardDivider())
                    add(settingsControlRow(ambientText("Цвет", "Color"), paletteCombo))
                    add(settingsCardDivider())
                    add(settingsControlRow(ambientText("Первый и второй цвет", "First and second color"), JPanel(GridLayout(1, 2, 8, 0)).apply { isOpaque = false; add(primaryButton); add(secondaryColorButton) }))
                    add(settingsCardDivider())
                    add(settingsControlRow(ambientText("Размер", "Size"), sizeCombo))
                    add(settingsCardDivider())
                    add(settingsControlRow(ambientText("Скорость", "Speed"), speedCombo))
                },
            )
        }
        dialog.add(content, BorderLayout.CENTER)

        val actions = JPanel(FlowLayout(FlowLayout.RIGHT, 8, 0)).apply {
            isOpaque = false
            border = CompoundBorder(
                BorderFactory.createMatteBorder(1, 0, 0, 0, DesktopTheme.line),
                EmptyBorder(14, 24, 16, 24),
            )
        }
        // Cancel disposes the dialog without persisting, so every edit made in the working copy is
        // lost.
        actions.add(secondaryButton(ambientText("Отмена", "Cancel")).apply { addActionListener { dialog.dispose() } })
        val save = GradientButton(ambientText("Сохранить", "Save"))
        save.addActionListener {
            // This is the only point in the dialog where the edited settings reach
            // persistAmbientSettings.
            persistAmbientSettings(working)
            dialog.dispose()
        }
        // Enter in the dialog triggers Save.
        dialog.rootPane.defaultButton = save
        actions.add(save)
        dialog.add(actions, BorderLayout.SOUTH)
        dialog.addWindowListener(
            object : WindowAdapter() {
                // windowClosing is sent when the frame's close control asks the window to close.
                // The preview's animation is stopped there.
                override fun windowClosing(event: WindowEvent?) {
                    preview.stopAnimation()
                }
            },
        )
        // Every listener is attached before this call, so no change made after the dialog appears
        // is missed.
        showDialog(dialog)
    }

    /*
     * Builds a settings window whose panel stacks labelled rows vertically, separated by dividers,
     * with a footer pushed to the bottom. Only the background-work checkbox is tied to storage: it
     * reads its state from the user preferences node when the panel is built and writes it back on
     * every toggle. The destination field is passed to chooseDestination from its button.
     */
    // Builds the settings panel: the destination row, the background and theme rows, and the network row.
    private fun buildSettings(): JPanel = RoundedPanel().apply {
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
        border = EmptyBorder(22, 22, 22, 22)
        add(settingsRow(
            "Папка полученных файлов",
            "Куда сохранять файлы по умолчанию",
            JPanel(BorderLayout(8, 0)).apply {
                isOpaque = false
                settingsDestination.applyFieldStyle()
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
    // Builds the settings dialog; the chosen values are stored only when "Done" is pressed.
    private fun showSimpleSettings() {
        // The combo's labels come in a fixed order (system, dark, light), and Done looks up
        // themeModes[selectedIndex]. The entries must therefore follow that same order.
        val themeModes = DesktopThemeMode.entries
        val themeCombo = AppComboBox(
            arrayOf(copy.themeSystem, copy.themeDark, copy.themeLight),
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
            accessibleContext?.accessibleName = copy.trayPreference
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
            field.applyFieldStyle()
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

        val dialog = themedDialog(copy.settingsTitle, copy.settings, copy.settingsHint, null)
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
            add(JLabel(copy.receivedFolder).applyTextStyle(13f, DesktopTheme.textPrimary, Font.BOLD).apply {
                alignmentX = Component.LEFT_ALIGNMENT
            })
            add(Box.createVerticalStrut(10))
            val destinationRow = JPanel(BorderLayout(10, 0)).apply {
                isOpaque = false
                alignmentX = Component.LEFT_ALIGNMENT
                maximumSize = Dimension(Int.MAX_VALUE, 42)
                settingsDestination.applyFieldStyle()
                add(settingsDestination, BorderLayout.CENTER)
                add(secondaryButton(copy.changeFolder).apply {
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
            add(settingsControlRow(copy.trayPreference, traySwitch))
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
            add(settingsControlRow(copy.theme, themeCombo))
            add(settingsCardDivider())
            add(settingsControlRow(copy.language, languageCombo))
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

        dialog.add(JScrollPane(content).darkStyle().apply {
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
        val doneButton = GradientButton(copy.close).apply {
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
                // The switch is compared with the stored value, so DesktopPlatform.updateStartup is called
                // only on an actual change. For example, stored false, switch on, update returns
                // false: the preference stays false and an error is shown after the dialog closes.
                val startupChanged = startupSwitch.isSelected !=
                    preferences.getBoolean("start_with_windows", false)
                val startupUpdated = !startupChanged ||
                    DesktopPlatform.updateStartup(startupSwitch.isSelected)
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

    /*
     * Builds the main desktop frame and its settings and help panels, and manages the background
     * services the frame owns: a coroutine scope, stored preferences, the nearby sender and receiver,
     * device discovery and the tray icon. The helper builders create cards, rows and dividers that the
     * settings screens stack in vertical BoxLayouts. relaunchInterface tears down everything the frame
     * owns, saves and applies the new theme and language, and then schedules a fresh window. Relay
     * URLs are checked before use, and Windows startup is toggled by running reg.exe.
     */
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
            JLabel("?").applyTextStyle(24f, DesktopTheme.accentEnd, Font.BOLD)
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
        val pane = JScrollPane(area).darkStyle().apply { preferredSize = Dimension(760, 360); border = BorderFactory.createLineBorder(DesktopTheme.line) }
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
        add(JLabel(label).applyTextStyle(13f, DesktopTheme.textPrimary, Font.BOLD), BorderLayout.CENTER)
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
        DesktopTheme.mode = theme; DesktopI18n.language = language; applyDesktopDefaults()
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
                add(JLabel(title).applyTextStyle(14f, DesktopTheme.textPrimary, Font.BOLD))
                add(Box.createVerticalStrut(3))
                add(JLabel(description).applyTextStyle(12f, DesktopTheme.textSecondary))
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

    /*
     * Builds the main Swing window for sending and receiving files, and runs one transfer at a time on
     * a background coroutine scope. Navigation swaps named cards in two card panels. One pair is the
     * page cards, and the other is the send/receive mode cards, which exist twice: once full and once
     * simple. Starting a transfer checks the input, increments a generation counter and launches a
     * job. Every progress or result callback runs through `ui` and only acts if its captured
     * generation still matches the counter, so callbacks from a replaced or abandoned transfer change
     * nothing.
     */
    /**
     * The Cancel button is the only path from this bar into cancelTransfer; the bar also hosts the
     * shared progress bar.
     */
    private fun buildStatusBar(): JPanel = JPanel(BorderLayout(12, 0)).apply {
        background = DesktopTheme.sidebar
        border = BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(1, 0, 0, 0, DesktopTheme.line),
            EmptyBorder(11, 26, 11, 26),
        )
        statusLabel.applyTextStyle(12f, DesktopTheme.textSecondary)
        add(statusLabel, BorderLayout.WEST)
        globalProgress.foreground = DesktopTheme.accentEnd
        globalProgress.background = DesktopTheme.panelLight
        globalProgress.border = null
        globalProgress.preferredSize = Dimension(320, 7)
        add(globalProgress, BorderLayout.CENTER)
        add(secondaryButton("Отмена").apply { addActionListener { cancelTransfer() } }, BorderLayout.EAST)
    }

    /**
     * Stacks a bold title above a read-only, non-focusable text area that wraps the subtitle to at
     * most two lines, which a 36-pixel height cap enforces.
     */
    private fun sectionHeader(title: String, subtitle: String): JPanel = JPanel().apply {
        isOpaque = false
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
        add(JLabel(title).applyTextStyle(18f, DesktopTheme.textPrimary, Font.BOLD))
        add(Box.createVerticalStrut(3))
        add(JTextArea(subtitle).apply {
            isEditable = false
            isFocusable = false
            isOpaque = false
            lineWrap = true
            wrapStyleWord = true
            rows = 2
            font = DesktopTheme.font(12f)
            foreground = DesktopTheme.textSecondary
            border = null
            maximumSize = Dimension(Int.MAX_VALUE, 36)
            alignmentX = Component.LEFT_ALIGNMENT
        })
    }

    /**
     * Wraps the text in HTML with a fixed pixel width, which makes the JLabel wrap lines at that
     * width.
     */
    private fun wrappedLabel(text: String, width: Int): JLabel =
        JLabel("<html><div style='width:${width}px; line-height:1.5'>$text</div></html>").applyTextStyle(
            13f,
            DesktopTheme.textSecondary,
        )

    /**
     * Gives the same wrapping look as a text area instead of HTML, capped at a height of 40
     * pixels.
     */
    private fun compactWrappedText(text: String): JTextArea = JTextArea(text).apply {
        isEditable = false
        isFocusable = false
        isOpaque = false
        lineWrap = true
        wrapStyleWord = true
        font = DesktopTheme.font(12f)
        foreground = DesktopTheme.textSecondary
        border = null
        rows = 2
        preferredSize = Dimension(330, 34)
        maximumSize = Dimension(Int.MAX_VALUE, 40)
        alignmentX = Component.LEFT_ALIGNMENT
    }

    private fun JTextField.applyFieldStyle() {
        background = DesktopTheme.panelLight
        foreground = DesktopTheme.textPrimary
        caretColor = DesktopTheme.textPrimary
        border = BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(DesktopTheme.line, 1, true),
            EmptyBorder(9, 11, 9, 11),
        )
    }

    /**
     * Keeps the visible card, the header texts, the "new transfer" button and the highlight on
     * each nav button in step. The button shows only on "dashboard", and a nav button is selected
     * only when its destination equals the page name.
     */
    private fun showPage(page: String) {
        pageCards.show(pages, page)
        val info = pageInfo.getValue(page)
        pageTitle.text = info.title
        pageSubtitle.text = info.subtitle
        newTransferButton.isVisible = page == "dashboard"
        navButtons.forEach { it.selectedNav = it.destination == page }
    }

    /**
     * Switches both the full and the simple mode panels and their tabs together so they never
     * disagree; mode is expected to be "send" or "receive".
     */
    private fun showTransferMode(mode: String) {
        transferCards.show(transferPages, mode)
        sendTab.selectedTab = mode == "send"
        receiveTab.selectedTab = mode == "receive"
        simpleTransferCards.show(simpleTransferPages, mode)
        simpleSendTab.selectedTab = mode == "send"
        simpleReceiveTab.selectedTab = mode == "receive"
    }

    fun openTransferPreview(mode: String) {
        showTransferMode(mode)
    }

    /**
     * Sends are assumed to start on the UI thread, since the checks below read and change Swing
     * state and shared fields without locking.
     */
    private fun startSending() {
        if (transferJob?.isActive == true) return
        // The snapshot lets the user edit the selection while the job runs without changing what
        // gets sent.
        val roots = selectedRoots.toList()
        if (roots.isEmpty()) {
            showError("Добавьте файлы или папку для отправки")
            return
        }
        // Captured before launching, so the job's callbacks can tell whether they still belong to
        // the current transfer.
        val generation = ++transferGeneration
        setBusy(true)
        ticketPanel.isVisible = false
        beginTransfer()
        updateTransferProgress(
            "Подготовка файлов",
            "Собираем данные для защищённой передачи",
            indeterminate = true,
        )
        transferJob = scope.launch {
            StartSendingTask(roots, this@FilePulseDesktopWindow, generation).run()
        }
    }

    /**
     * Validates the ticket and the destination before any state changes, so a rejected start
     * leaves the counter and the UI untouched.
     */
    private fun startReceiving() {
        if (transferJob?.isActive == true) return
        val ticket = receiveCode.text.trim()
        if (ticket.isEmpty()) {
            showError("Вставьте P2P-код подключения")
            return
        }
        // Paths.get can throw on malformed input; the return inside getOrElse exits startReceiving
        // because getOrElse is inline.
        val destination = runCatching { Paths.get(receiveDestination.text.trim()) }
            .getOrElse {
                showError("Некорректная папка сохранения")
                return
            }
        // The destination is saved only after parsing succeeds, and before the transfer begins.
        val generation = ++transferGeneration
        persistDestination(destination)
        setBusy(true)
        beginTransfer()
        updateTransferProgress(
            "Подключение к отправителю",
            "Устанавливаем защищённое P2P-соединение",
            indeterminate = true,
        )
        // The callbacks passed to receive report, in the order given, connection established, file
        // started and bytes received; each one hops to the UI through `ui` and checks the
        // generation first.
        transferJob = scope.launch {
            try {
                val summary = transport.receive(
                    ticket,
                    destination,
                    {
                        ui {
                            if (generation == transferGeneration) {
                                updateTransferProgress(
                                    "Соединение установлено",
                                    "Ожидаем данные от отправителя",
                                    indeterminate = true,
                                )
                            }
                        }
                    },
                    { name, _ ->
                        ui {
                            // Passing 0 of 1 resets the bar to a determinate empty state for each
                            // new file before its byte counts arrive.
                            if (generation == transferGeneration) {
                                updateTransferProgress(
                                    "Получение файла",
                                    name,
                                    0,
                                    1,
                                )
                            }
                        }
                    },
                    { name, received, total ->
                        ui {
                            if (generation == transferGeneration) {
                                updateTransferProgress(
                                    "Получение файла",
                                    "$name • ${formatBytes(received)} из ${formatBytes(total)}",
                                    received,
                                    total,
                                )
                            }
                        }
                    },
                )
                // Completion is also checked against the generation, so a transfer that was
                // superseded while it finished reports nothing.
                ui {
                    if (generation == transferGeneration) transferCompleted("Получено", summary)
                }
            } catch (e: CancellationException) {
                // A cancelled transfer is not reported as an error.
            } catch (error: Throwable) {
                // This catch must stay after the CancellationException catch; kotlinx cancellation
                // uses that same exception type, and otherwise a cancelled job would be shown as a
                // failure.
                ui {
                    if (generation == transferGeneration) finishWithError(error)
                }
            }
        }
    }

    /*
     * Main desktop window that keeps the active and completed transfer counters, shows a P2P ticket as
     * text and as a QR code, and can open a borderless ticket dialog. showTicket shows the ticket, and
     * a dialog only when the simple page set is on screen. transferCompleted and cancelTransfer both
     * end a transfer the same way: they dispose the dialog, clear transferJob, lower the active count
     * clamped at zero, and reset the busy and progress state. beginTransfer is the matching increment,
     * so it should run once per transfer before either ending path.
     */
    /**
     * Each call here expects exactly one matching decrement from transferCompleted or
     * cancelTransfer.
     */
    private fun beginTransfer() {
        activeTransfers += 1
        activeValue.text = activeTransfers.toString()
    }

    fun showTicket(ticket: String) {
        ticketArea.text = ticket
        // If QR generation throws, the icon stays null and the ticket text is still shown.
        qrLabel.icon = runCatching { ImageIcon(createQr(ticket, 210)) }.getOrNull()
        ticketPanel.isVisible = true
        // The dialog opens only while simplePages is actually on screen; otherwise the inline
        // ticketPanel alone carries the ticket.
        if (simplePages.isShowing) {
            showSimpleP2pDialog(ticket)
        }
        updateTransferProgress(
            title = "Ожидание получателя",
            details = "Передайте QR-код или код подключения",
            indeterminate = true,
        )
        addActivity("P2P-код создан", "Ожидание подключения получателя", "Ожидание", true)
        revalidate()
        repaint()
    }

    private fun showSimpleP2pDialog(ticket: String) {
        // Keeps at most one dialog. The old dialog's windowClosed handler cannot clear the new
        // reference, because the identity check below compares against the dialog now stored.
        simpleP2pDialog?.dispose()
        val dialog = JDialog(this, DesktopI18n.p2pReadyTitle, false).apply {
            // The window-manager close is ignored, so only the × button, cancel, or
            // transferCompleted removes the dialog. The third JDialog argument makes it modeless.
            defaultCloseOperation = WindowConstants.DO_NOTHING_ON_CLOSE
            isUndecorated = true
            isResizable = false
        }
        simpleP2pDialog = dialog
        val closeDialog = JButton("×").apply {
            foreground = DesktopTheme.textSecondary
            font = DesktopTheme.font(22f)
            preferredSize = Dimension(38, 38)
            margin = Insets(0, 0, 0, 0)
            isContentAreaFilled = false
            isBorderPainted = false
            isFocusPainted = false
            cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
            addActionListener { dialog.dispose() }
        }
        val codeArea = JTextArea(ticket).apply {
            lineWrap = true
            wrapStyleWord = true
            isEditable = false
            rows = 5
            background = DesktopTheme.panelLight
            foreground = DesktopTheme.textPrimary
            caretColor = DesktopTheme.textPrimary
            font = DesktopTheme.font(11f)
            border = EmptyBorder(11, 12, 11, 12)
        }
        val copyButton = GradientButton(DesktopI18n.copyCode).apply {
            // The width is at least 158 and otherwise the label width plus 24: a preferred width
            // of 120 gives 158, and 170 gives 194.
            preferredSize = Dimension(
                maxOf(158, preferredSize.width + 24),
                44,
            )
            addActionListener {
                // Copies the full ticket string, with no clipboard owner to notify.
                Toolkit.getDefaultToolkit().systemClipboard
                    .setContents(StringSelection(ticket), null)
                setStatus(DesktopI18n.copyCode, DesktopTheme.success)
            }
        }
        val cancelButton = secondaryButton(DesktopI18n.cancelTransfer).apply {
            preferredSize = Dimension(
                maxOf(188, preferredSize.width + 24),
                44,
            )
            // cancelTransfer returns early when there is no active job, so this button only acts
            // during a live transfer.
            addActionListener { cancelTransfer() }
        }
        val content = RoundedPanel(DesktopTheme.panel, 20, DesktopTheme.line).apply {
            layout = BorderLayout(20, 0)
            border = EmptyBorder(20, 22, 20, 20)
        }
        val header = JPanel(BorderLayout()).apply {
            isOpaque = false
            add(JPanel().apply {
                isOpaque = false
                layout = BoxLayout(this, BoxLayout.Y_AXIS)
                add(JLabel(DesktopI18n.p2pReadyTitle).applyTextStyle(20f, DesktopTheme.textPrimary, Font.BOLD))
                add(Box.createVerticalStrut(5))
                add(JLabel("P2P • end-to-end encrypted").applyTextStyle(11f, DesktopTheme.success, Font.BOLD))
            }, BorderLayout.CENTER)
            add(closeDialog, BorderLayout.EAST)
        }
        // Drawn at 220 pixels, compared with 210 for the inline panel.
        val qr = JLabel(ImageIcon(createQr(ticket, 220))).apply {
            horizontalAlignment = JLabel.CENTER
            verticalAlignment = JLabel.CENTER
        }
        val qrWrap = JPanel(BorderLayout()).apply {
            isOpaque = false
            border = EmptyBorder(14, 0, 0, 0)
            add(qr, BorderLayout.CENTER)
        }
        val codePanel = JPanel(BorderLayout(0, 13)).apply {
            isOpaque = false
            border = EmptyBorder(18, 0, 0, 0)
            val instruction = JTextArea(DesktopI18n.p2pSendInstruction).apply {
                isEditable = false
                isFocusable = false
                isOpaque = false
                lineWrap = true
                wrapStyleWord = true
                rows = 3
                font = DesktopTheme.font(13f)
                foreground = DesktopTheme.textSecondary
                border = null
                preferredSize = Dimension(410, 64)
            }
            add(instruction, BorderLayout.NORTH)
            add(JScrollPane(codeArea).darkStyle(), BorderLayout.CENTER)
            add(JPanel(FlowLayout(FlowLayout.RIGHT, 8, 0)).apply {
                isOpaque = false
                add(cancelButton)
                add(copyButton)
            }, BorderLayout.SOUTH)
        }
        content.add(header, BorderLayout.NORTH)
        content.add(qrWrap, BorderLayout.WEST)
        content.add(codePanel, BorderLayout.CENTER)
        dialog.contentPane = content
        dialog.addWindowListener(object : WindowAdapter() {
            override fun windowClosed(e: WindowEvent?) {
                // Clears the reference only if it still points at this dialog, so a replacement
                // dialog keeps its reference.
                if (simpleP2pDialog === dialog) {
                    simpleP2pDialog = null
                }
            }
        })
        dialog.size = Dimension(760, 430)
        dialog.setLocationRelativeTo(this)
        dialog.isVisible = true
    }

    fun transferCompleted(action: String, summary: TransferSummary) {
        // Clearing transferJob makes a later cancelTransfer return at its first guard, so the
        // counter is not decremented twice.
        simpleP2pDialog?.dispose(); transferJob = null
        // Clamped so an unmatched completion shows 0 rather than a negative count.
        activeTransfers = (activeTransfers - 1).coerceAtLeast(0)
        completedToday += 1
        activeValue.text = activeTransfers.toString(); completedValue.text = completedToday.toString()
        // Actions starting with this prefix take the receive path: the entered code is cleared,
        // and the folder may be opened below.
        if (action.startsWith("Получено")) receiveCode.text = ""
        setBusy(false)
        hideTransferProgress()
        setStatus("$action ${summary.fileCount} файлов • ${formatBytes(summary.totalBytes)}", DesktopTheme.success)
        addActivity(
            title = "$action ${summary.fileCount} файлов",
            details = formatBytes(summary.totalBytes),
            status = "Завершено",
            success = true,
        )
        // The message shows only when trayIcon has been set; a null icon skips it.
        if (preferences.getBoolean("transfer_notifications", true)) {
            trayIcon?.displayMessage("FilePulse Desktop", "$action ${summary.fileCount} файлов", TrayIcon.MessageType.INFO)
        }
        if (action.startsWith("Получено") && preferences.getBoolean("open_folder_after_receive", false)) {
            // Opening runs off the calling thread. runCatching swallows any failure, and
            // unsupported Desktop environments are skipped.
            scope.launch(Dispatchers.IO) {
                runCatching {
                    if (Desktop.isDesktopSupported()) Desktop.getDesktop().open(savedDownloadFolder().toFile())
                }
            }
        }
    }

    private fun cancelTransfer() {
        // Nothing happens when there is no job or the job has already finished, which keeps the
        // counters from dropping twice after a completion.
        val currentJob = transferJob ?: return
        if (!currentJob.isActive) return
        // The generation is bumped before the transports and the job are cancelled.
        transferGeneration += 1
        transport.cancel()
        nearbySender.cancel()
        transferJob?.cancel(); transferJob = null
        simpleP2pDialog?.dispose()
        // Clamped the same way as in transferCompleted.
        activeTransfers = (activeTransfers - 1).coerceAtLeast(0)
        activeValue.text = activeTransfers.toString()
        setBusy(false)
        hideTransferProgress()
        setStatus("Передача отменена")
        addActivity("Передача отменена", "Соединение закрыто пользователем", "Отменено", false)
    }

    /*
     * A Swing window for a file transfer app. Paths to send come from the file chooser, the native
     * folder picker or drag and drop, and are kept in a list model that the device list reads back.
     * The download folder is saved in user Preferences and mirrored into two text fields. While a
     * transfer runs, setBusy locks most controls and the progress panel shows title, bar and percent.
     * finishWithError resets all of that, turns the cause chain into a localized message and adds an
     * entry to a newest-first activity list; recordP2pDiagnostic appends timestamped lines to a log
     * file.
     */
    /**
     * Runs the cleanup in a fixed order: it builds the message, closes the dialog, clears the job,
     * decrements the counter, unlocks the controls and hides progress before recording and showing
     * the error.
     */
    fun finishWithError(error: Throwable) {
        val userMessage = readableP2pError(error)
        simpleP2pDialog?.dispose()
        transferJob = null
        // Floored at zero, so an error reported when the count is already 0 leaves it at 0.
        activeTransfers = (activeTransfers - 1).coerceAtLeast(0)
        activeValue.text = activeTransfers.toString()
        setBusy(false)
        hideTransferProgress()
        setStatus("Ошибка передачи", DesktopTheme.danger)
        addActivity("Ошибка P2P", userMessage, "Ошибка", false)
        showError(userMessage)
    }

    /**
     * Each link is written as "SimpleName:message". Links are joined with " | " and the text is
     * lowercased, so keywords match class names as well as messages.
     */
    private fun readableP2pError(error: Throwable): String {
        // Collects the class names and messages of the cause chain for keyword matching.
        val diagnostic = generateSequence(error) { it.cause }
            .take(12)
            .mapNotNull { current ->
                val details = current.message?.takeIf { it.isNotBlank() }
                "${current.javaClass.simpleName}:${details.orEmpty()}"
            }
            .joinToString(" | ")
            .lowercase()
        return when {
            // Timeout is checked first, so a chain holding both kinds of keyword maps to timeout.
            // For example, a SocketTimeoutException matches through its class name
            // "sockettimeoutexception".
            listOf("timed out", "timeout").any(diagnostic::contains) ->
                DesktopI18n.p2pConnectionTimedOut
            // None of these keywords matched means the fallback is the top-level message, or the
            // interrupted text when that message is null or blank.
            listOf(
                "connectionlost",
                "connection lost",
                "connection reset",
                "broken pipe",
                "applicationclosed",
                "application closed",
                "readerror",
                "writeerror",
                "unexpected end",
                "connection interrupted",
            ).any(diagnostic::contains) ->
                DesktopI18n.p2pConnectionInterrupted
            else -> error.message?.takeIf { it.isNotBlank() } ?: DesktopI18n.p2pConnectionInterrupted
        }
    }

    fun recordP2pDiagnostic(message: String) {
        // runCatching discards any I/O failure, so logging never throws into the caller.
        runCatching {
            // The log lives at p2p.log in the platform's diagnostics folder.
            val directory = DesktopPlatform.diagnosticsDirectory()
            Files.createDirectories(directory)
            Files.writeString(
                directory.resolve("p2p.log"),
                "${OffsetDateTime.now()} $message${System.lineSeparator()}",
                StandardOpenOption.CREATE,
                StandardOpenOption.APPEND,
            )
        }
    }

    internal fun updateTransferProgress(
        title: String,
        details: String,
        current: Long = 0,
        total: Long = 0,
        indeterminate: Boolean = false,
    ) {
        // A total of 0 or less yields 0. For example, current 512 of total 2048 gives 0.25, so the
        // bar value is 250 (range 0..1000) and the label reads "25%".
        val fraction = if (total > 0) current.toDouble() / total.toDouble() else 0.0
        transferProgressTitle.text = title
        transferProgressDetails.text = details.ifBlank { " " }
        globalProgress.isIndeterminate = indeterminate
        // Clamped, so a current larger than total still shows 1000 and 100%.
        globalProgress.value = (fraction * 1000).roundToInt().coerceIn(0, 1000)
        transferProgressPercent.text =
            if (indeterminate) "•••" else "${(fraction * 100).roundToInt().coerceIn(0, 100)}%"
        transferProgressPanel.isVisible = true
        // Revalidation is needed because making the panel visible changes the layout.
        transferProgressPanel.revalidate()
        transferProgressPanel.repaint()
    }

    private fun hideTransferProgress() {
        globalProgress.isIndeterminate = false
        globalProgress.value = 0
        transferProgressPanel.isVisible = false
        // The parent is revalidated because the hidden panel gives up its space.
        transferProgressPanel.parent?.revalidate()
        transferProgressPanel.parent?.repaint()
    }

    private fun setBusy(busy: Boolean) {
        startSendButton.isEnabled = !busy
        // Receiving also needs a non-blank code, and sending needs at least one selected root.
        startReceiveButton.isEnabled = !busy && receiveCode.text.isNotBlank()
        simpleP2pSendButton.isEnabled = !busy && selectedRoots.isNotEmpty()
        // While busy, only the "transfers" navigation button stays usable.
        navButtons.forEach { it.isEnabled = !busy || it.destination == "transfers" }
        transferCancelButton.isEnabled = busy
    }

    fun addActivity(title: String, details: String, status: String, success: Boolean) {
        // Newest entries go to index 0, so trimming from the end drops the oldest.
        activityModel.add(0, ActivityEntry(title, details, status, success))
        // Keep only the newest 100 entries.
        while (activityModel.size > 100) activityModel.removeElementAt(activityModel.size - 1)
    }

    private fun chooseFiles() {
        val chooser = JFileChooser().apply {
            dialogTitle = "Выберите файлы"
            // Files only; folders come in through chooseFolder.
            fileSelectionMode = JFileChooser.FILES_ONLY
            isMultiSelectionEnabled = true
        }
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            addRoots(chooser.selectedFiles.map { it.toPath() })
        }
    }

    private fun chooseFolder() {
        // Cancelling returns null, and nothing is added.
        NativeFolderPicker.choose(this, "Выберите папку", savedDownloadFolder())
            ?.let { addRoots(listOf(it)) }
    }

    private fun chooseDestination(field: JTextField) {
        // If the field text is not a valid path, the saved download folder is used as the starting
        // point.
        val start = runCatching { Paths.get(field.text) }.getOrDefault(savedDownloadFolder())
        NativeFolderPicker.choose(this, "Папка для полученных файлов", start)?.let { path ->
            field.text = path.toString()
            persistDestination(path)
        }
    }

    private fun persistDestination(path: Path) {
        // Stored absolute and normalized, so "a/../b" is saved as "b" under the working directory.
        val normalized = path.toAbsolutePath().normalize().toString()
        preferences.put(DOWNLOAD_FOLDER_KEY, normalized)
        receiveDestination.text = normalized
        settingsDestination.text = normalized
    }

    private fun savedDownloadFolder(): Path {
        // Lookup order is the saved preference, then ~/Downloads if it is a directory, then the
        // home folder.
        val saved = preferences.get(DOWNLOAD_FOLDER_KEY, "").takeIf { it.isNotBlank() }
        if (saved != null) return Paths.get(saved)
        val candidate = Paths.get(System.getProperty("user.home"), "Downloads")
        return if (Files.isDirectory(candidate)) candidate else Paths.get(System.getProperty("user.home"))
    }

    private fun addRoots(paths: List<Path>) {
        // Duplicates are checked after normalization, so one file reached through two spellings is
        // added once, and the first order is kept.
        paths.map { it.toAbsolutePath().normalize() }.forEach { path ->
            if (path !in selectedRoots) {
                selectedRoots.add(path)
                sendModel.addElement(path)
            }
        }
        updateRootSummary()
    }

    private fun removeSelectedRoots() {
        // Removing from the highest index first stops earlier removals from shifting later ones;
        // for a selection of [1, 3], index 3 goes before 1.
        sendList.selectedIndices.sortedDescending().forEach { index ->
            selectedRoots.remove(sendModel.get(index))
            sendModel.remove(index)
        }
        updateRootSummary()
    }

    // Rebuilds the list from selectedRoots after they were changed directly, as a drop does.
    private fun refreshSelectedRoots() {
        sendModel.clear()
        selectedRoots.forEach(sendModel::addElement)
        updateRootSummary()
    }

    private fun clearRoots() {
        selectedRoots.clear()
        sendModel.clear()
        // The ticket panel is hidden as well once the selection is empty.
        ticketPanel.isVisible = false
        updateRootSummary()
    }

    private fun updateRootSummary() {
        val count = selectedRoots.size
        sendSummary.isVisible = count > 0
        sendSummary.text = if (count > 0) DesktopI18n.selectedFilesCount(count) else ""
        simpleClearButton.isEnabled = count > 0
        // Sending is allowed only with roots selected and no active job.
        simpleP2pSendButton.isEnabled = count > 0 && transferJob?.isActive != true
        sendList.repaint()
        // Devices are redrawn because their send buttons depend on whether roots are selected.
        renderSimpleDevices(latestDevices)
    }

    private fun installDropTarget(component: Component, onFiles: (List<Path>) -> Unit) {
        DropTarget(component, object : DropTargetAdapter() {
            override fun drop(event: DropTargetDropEvent) {
                // Only drops that carry a file list are accepted.
                if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    event.rejectDrop()
                    return
                }
                // The drop has to be accepted before getTransferData is called.
                event.acceptDrop(DnDConstants.ACTION_COPY)
                val files = event.transferable.getTransferData(DataFlavor.javaFileListFlavor) as List<*>
                // Entries that are not File objects are dropped silently.
                onFiles(files.filterIsInstance<File>().map { it.toPath() })
                event.dropComplete(true)
            }
        })
    }

    private fun installTray() {
        // On platforms without a system tray the window runs with no tray icon.
        if (!SystemTray.isSupported()) return
        val menu = PopupMenu()
        menu.add(MenuItem("Открыть FilePulse Desktop").apply {
            addActionListener { restoreWindow() }
        })
        menu.addSeparator()
        menu.add(MenuItem("Выход").apply {
            addActionListener { exitApplication() }
        })
        trayIcon = TrayIcon(
            DesktopTheme.brandImage.getScaledInstance(18, 18, Image.SCALE_SMOOTH),
            "FilePulse Desktop",
            menu,
        ).apply {
            isImageAutoSize = true
            // Activating the icon itself, as well as its menu item, brings the window back.
            addActionListener { restoreWindow() }
        }
        // A failure to add the icon to the tray is ignored.
        runCatching {
            SystemTray.getSystemTray().add(trayIcon)
        }
    }

    companion object {
        /**
         * The Preferences key that persistDestination writes and savedDownloadFolder reads.
         */
        private const val DOWNLOAD_FOLDER_KEY = "download_folder"
    }

    /*
     * Main FilePulse desktop frame: it owns the nearby sender and receiver, device discovery, the tray
     * icon and a coroutine scope, and `exitApplication` tears them all down before the process exits.
     * The `show…Preview` methods put the window into fixed states with sample devices, files or codes.
     * Most of them open their dialog from a one-shot Swing timer, so the dialog appears after the
     * current call has returned. `capturePreview` renders the topmost visible dialog, or else the
     * frame, to a PNG and then ends the process. `showError` builds the shared modal error dialog.
     */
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
    internal fun setStatus(text: String, color: Color = DesktopTheme.textSecondary) {
        statusLabel.text = text
        statusLabel.foreground = color
        simpleStatusLabel.text = text
    }

    internal fun showError(message: String) {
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
        val title = JLabel("Не удалось продолжить").applyTextStyle(19f, DesktopTheme.textPrimary, Font.BOLD).apply {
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

    /*
     * Builds and runs the window's modal dialogs. themedDialog lays out a header with an optional
     * icon, a bold heading and an optional wrapped message. showTextPrompt and showConfirmation each
     * add their own field and button row to it, and showDialog sizes, centres and shows it. Because
     * the dialog is modal, showing it blocks until dispose, so each caller reads its local result only
     * after the user closes the dialog.
     */
    /**
     * Returns the field text when Save is pressed, or null on Cancel or window close; an empty
     * field still yields an empty string rather than null.
     */
    private fun showTextPrompt(title: String, label: String, initial: String = ""): String? {
        val value = JTextField(initial, 28)
        value.applyFieldStyle()
        // Selecting the initial text lets the first keystroke replace it.
        value.selectAll()
        val dialog = themedDialog(title, label, null, DialogStatusIcon(false))
        val content = dialog.contentPane as JPanel
        content.add(JPanel(BorderLayout()).apply {
            isOpaque = false
            border = EmptyBorder(0, 20, 14, 20)
            add(value, BorderLayout.CENTER)
        }, BorderLayout.CENTER)

        var result: String? = null
        val actions = JPanel(FlowLayout(FlowLayout.RIGHT, 8, 0)).apply {
            isOpaque = false
            border = EmptyBorder(0, 20, 18, 20)
        }
        val cancel = secondaryButton("Отмена").apply {
            addActionListener { dialog.dispose() }
        }
        val save = GradientButton("Сохранить").apply {
            addActionListener {
                result = value.text
                dialog.dispose()
            }
        }
        // As the default button, Enter triggers Save and stores the field text.
        dialog.rootPane.defaultButton = save
        actions.add(cancel)
        actions.add(save)
        dialog.add(actions, BorderLayout.SOUTH)
        // The focus request is passed as afterShown so it runs only after the dialog is on screen.
        showDialog(dialog) { value.requestFocusInWindow() }
        return result
    }

    private fun showConfirmation(title: String, message: String): Boolean {
        var confirmed = false
        val dialog = themedDialog(title, "Подтвердите действие", message, DialogStatusIcon(true))
        val actions = JPanel(FlowLayout(FlowLayout.RIGHT, 8, 0)).apply {
            isOpaque = false
            border = EmptyBorder(0, 20, 18, 20)
        }
        val cancel = secondaryButton("Отмена").apply {
            addActionListener { dialog.dispose() }
        }
        val delete = GradientButton("Удалить").apply {
            addActionListener {
                confirmed = true
                dialog.dispose()
            }
        }
        // Enter triggers Delete, so pressing Enter confirms the action.
        dialog.rootPane.defaultButton = delete
        actions.add(cancel)
        actions.add(delete)
        dialog.add(actions, BorderLayout.SOUTH)
        showDialog(dialog)
        return confirmed
    }

    private fun themedDialog(
        title: String,
        heading: String,
        message: String?,
        icon: Component?,
    ): JDialog {
        // The modal flag is what makes setting isVisible block the caller until the dialog is
        // disposed.
        val dialog = JDialog(this, title, true).apply {
            defaultCloseOperation = JDialog.DISPOSE_ON_CLOSE
        }
        val root = JPanel(BorderLayout(14, 12)).apply {
            background = DesktopTheme.panel
            border = BorderFactory.createLineBorder(DesktopTheme.line)
        }
        val header = JPanel(BorderLayout(14, 0)).apply {
            isOpaque = false
            // The bottom padding is 8 when only a heading is shown and 16 when a message follows.
            border = EmptyBorder(22, 24, if (message == null) 8 else 16, 24)
        }
        if (icon != null) header.add(icon, BorderLayout.WEST)
        val copy = JPanel().apply {
            isOpaque = false
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
            add(JLabel(heading).applyTextStyle(18f, DesktopTheme.textPrimary, Font.BOLD))
            if (message != null) {
                add(Box.createVerticalStrut(6))
                add(wrappedBody(message).apply {
                    columns = 30
                    foreground = DesktopTheme.textSecondary
                })
            }
        }
        header.add(copy, BorderLayout.CENTER)
        root.add(header, BorderLayout.NORTH)
        dialog.contentPane = root
        dialog.isResizable = false
        return dialog
    }

    private fun showDialog(dialog: JDialog, afterShown: () -> Unit = {}) {
        dialog.pack()
        // Enforces a minimum size of 430 by 170, so a packed 380 by 150 dialog grows to 430 by
        // 170, while 500 by 200 stays as packed.
        dialog.setSize(Dimension(max(430, dialog.width), dialog.height.coerceAtLeast(170)))
        dialog.setLocationRelativeTo(this)
        // This is queued before the blocking modal show, so it runs from the dialog's own event
        // loop once the dialog is visible.
        SwingUtilities.invokeLater(afterShown)
        dialog.isVisible = true
    }

    /**
     * Always posts the block to the event queue, so even a call made on the event thread runs
     * later, not inline.
     */
    internal fun ui(block: () -> Unit) {
        SwingUtilities.invokeLater(block)
    }
}

/**
 * Shows each path by its file name with a folder or file marker, and puts the full absolute path
 * in the tooltip.
 */
private class SendListCellRenderer : DefaultListCellRenderer() {
    override fun getListCellRendererComponent(
        list: JList<*>,
        value: Any?,
        index: Int,
        isSelected: Boolean,
        cellHasFocus: Boolean,
    ): Component {
        val path = value as? Path
        // The superclass sets the base colours and font from the list and returns this same
        // renderer. Every property set below therefore changes the returned component.
        val component = super.getListCellRendererComponent(list, path?.absolutePathString(), index, isSelected, cellHasFocus)
        text = buildString {
            append("  ")
            // isDirectory checks the filesystem each time a row is painted. A null or non-Path
            // value gets the file marker.
            append(if (path?.isDirectory() == true) "▣  " else "▤  ")
            // fileName is null for a root such as "/", and then the "Файл" label is shown instead.
            append(path?.fileName?.toString() ?: "Файл")
        }
        toolTipText = path?.absolutePathString()
        foreground = DesktopTheme.textPrimary
        // Replaces the selection colours set by the superclass with the theme's tint and panel
        // background.
        background = if (isSelected) DesktopTheme.accentEnd.copy(alpha = .28f) else DesktopTheme.panel
        border = BorderFactory.createMatteBorder(0, 0, 1, 0, DesktopTheme.line)
        // The superclass resets the font from the list on every call, so deriving from it here
        // does not build up across repaints.
        font = font.deriveFont(Font.BOLD, 12f)
        return component
    }
}
