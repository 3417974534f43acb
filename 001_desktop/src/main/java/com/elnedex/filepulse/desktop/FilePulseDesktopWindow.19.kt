/*
 * A Swing window for a file transfer app. Paths to send come from the file chooser, the native
 * folder picker or drag and drop, and are kept in a list model that the device list reads back.
 * The download folder is saved in user Preferences and mirrored into two text fields. While a
 * transfer runs, setBusy locks most controls and the progress panel shows title, bar and percent.
 * finishWithError resets all of that, turns the cause chain into a localized message and adds an
 * entry to a newest-first activity list; recordP2pDiagnostic appends timestamped lines to a log
 * file.
 */
package com.elnedex.filepulse.desktop

import java.awt.Component
import java.awt.Image
import java.awt.MenuItem
import java.awt.PopupMenu
import java.awt.SystemTray
import java.awt.TrayIcon
import java.awt.datatransfer.DataFlavor
import java.awt.dnd.DnDConstants
import java.awt.dnd.DropTarget
import java.awt.dnd.DropTargetAdapter
import java.awt.dnd.DropTargetDropEvent
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardOpenOption
import java.time.OffsetDateTime
import java.util.prefs.Preferences
import javax.swing.DefaultListModel
import javax.swing.JDialog
import javax.swing.JFileChooser
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JTextField
import kotlin.math.roundToInt
import kotlinx.coroutines.Job

internal class FilePulseDesktopWindow : JFrame() {
    /**
     * Preferences node for this package; it holds only the download folder, under
     * DOWNLOAD_FOLDER_KEY.
     */
    private val preferences = Preferences.userNodeForPackage(FilePulseDesktopWindow::class.java)
    /**
     * Non-null while a transfer runs; updateRootSummary enables sending only when this job is not
     * active.
     */
    private var transferJob: Job? = null
    private var trayIcon: TrayIcon? = null
    /**
     * Count of running transfers, displayed in activeValue.
     */
    private var activeTransfers = 0
    private val navButtons = mutableListOf<NavButton>()
    private val globalProgress = TransferProgressBar()
    private val transferProgressPanel = RoundedPanel(DesktopTheme.panel, 15, DesktopTheme.line)
    private val transferProgressDetails = JLabel(" ")
    private val transferProgressPercent = JLabel("0%")
    private val transferCancelButton = secondaryButton(localized("Отмена", "Скасувати"))
    private val activeValue = JLabel("0")
    private val activityModel = DefaultListModel<ActivityEntry>()
    /**
     * Mirrors sendModel path for path and in the same order; addRoots and removeSelectedRoots
     * always change both together.
     */
    private val selectedRoots = mutableListOf<Path>()
    private val sendModel = DefaultListModel<Path>()
    private val sendList: JList<Path>
    val sendSummary: JLabel
    private val simpleClearButton: AppButton
    private val simpleP2pSendButton: AppButton
    private val startSendButton: GradientButton
    private val ticketPanel: RoundedPanel
    private val receiveCode: JTextField
    private val receiveDestination: JTextField
    private val settingsDestination: JTextField

    private val startReceiveButton: GradientButton
    var simpleP2pDialog: JDialog? = null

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
            // Uses LOCALAPPDATA when it is set and non-blank, otherwise ~/.filepulse. The log then
            // lives at FilePulse/diagnostics/p2p.log under that base.
            val base = System.getenv("LOCALAPPDATA")?.takeIf { it.isNotBlank() }?.let { Paths.get(it) }
                ?: Paths.get(System.getProperty("user.home"), ".filepulse")
            val directory = base.resolve("FilePulse").resolve("diagnostics")
            Files.createDirectories(directory)
            Files.writeString(
                directory.resolve("p2p.log"),
                "${OffsetDateTime.now()} $message${System.lineSeparator()}",
                StandardOpenOption.CREATE,
                StandardOpenOption.APPEND,
            )
        }
    }

    /**
     * The last device list received; updateRootSummary re-renders it whenever the selection
     * changes.
     */
    private var latestDevices: List<DesktopDiscoveredDevice> = emptyList()

    private fun updateTransferProgress(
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
                selectedRoots += path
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
}
