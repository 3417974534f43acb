/*
 * Runs the remote file actions and local-to-device sends for the currently open remote device and
 * folder. Each action reads remoteDevice and remoteDirectory, returns quietly when either is
 * missing or a dialog is cancelled, and gathers input on the calling thread through choosers,
 * prompts and confirmations. The network work then runs in a coroutine on an IO scope. Create and
 * rename report back through ui, reloading the listing on success or showing the error otherwise.
 * Upload, download, delete and send hand off to helper functions together with the window, and
 * sends are limited to one at a time by transferJob.
 */
package com.elnedex.filepulse.desktop

import java.io.File
import java.nio.file.Path
import javax.swing.JFileChooser
import javax.swing.JFrame
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

// This file shows part 11 of 21 of the FilePulseDesktopWindow class. It covers the remote
// file actions (upload, download, create folder, rename, delete) and sending local files
// to a device. The members used here but declared in other parts are:
//   val copy: DesktopCopy
//   fun localized(russian: String, ukrainian: String): String
//   fun loadRemoteDirectory(directoryId: String, force: Boolean = …)
//   private fun selectedRemoteEntries(): List<RemoteFileEntry>
//   private fun beginTransfer()
//   fun updateTransferProgress(title: String, detail: String, sentBytes: Long = …, totalBytes: Long = …, indeterminate: Boolean = …)
//   private fun setBusy(busy: Boolean)
//   private fun savedDownloadFolder(): Path?
//   fun setStatus(text: String, color: Color? = …)
//   fun showError(message: String)
//   private fun showTextPrompt(title: String, label: String, initial: String? = …): String?
//   private fun showConfirmation(title: String, message: String): Boolean
//   fun ui(block: () -> Unit)
class FilePulseDesktopWindow : JFrame() {
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope, so later actions
     * can still launch; Dispatchers.IO keeps blocking network and disk work off the Swing thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var transferJob: Job? = null
    /**
     * Incremented once per send and passed to sendPaths, so the first send carries 1, the second
     * 2, and so on.
     */
    private var transferGeneration = 0L
    /**
     * Local paths used by sendSelectedToDevice, which copies them with toList before sending.
     */
    private val selectedRoots = mutableListOf<Path>()

    private val remoteFilesClient = DesktopRemoteFilesClient()
    private var remoteDevice: DesktopDiscoveredDevice? = null
    private var remoteDirectory: RemoteDirectory? = null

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
            uploadFiles(paths = paths, window = this@FilePulseDesktopWindow, device = device, directory = directory)
        }
    }

    private fun downloadRemoteFiles(entries: List<RemoteFileEntry>) {
        if (entries.isEmpty()) return
        val device = remoteDevice ?: return
        val target = NativeFolderPicker.choose(
            parent = this,
            title = localized("Куда скачать файлы", "Куди завантажити файли"),
            initialDirectory = savedDownloadFolder(),
        ) ?: return
        setStatus(localized("Скачивание с ${device.name}…", "Завантаження з ${device.name}…"))
        scope.launch {
            downloadFiles(
                entries = entries,
                window = this@FilePulseDesktopWindow,
                device = device,
                targetFolder = target,
            )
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
            deleteEntries(entries, this@FilePulseDesktopWindow, device, directory)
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
            detail = localized("Устройство: ${device.name}", "Пристрій: ${device.name}"),
            indeterminate = true,
        )
        // Storing the Job is what lets the isActive checks above detect a running send.
        transferJob = scope.launch {
            sendPaths(paths, this@FilePulseDesktopWindow, device, generation)
        }
    }

    private fun deviceTypeName(type: String): String = DesktopI18n.deviceType(type)
}
