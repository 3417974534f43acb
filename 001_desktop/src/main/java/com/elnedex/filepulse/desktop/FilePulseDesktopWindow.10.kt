/*
 * Shows a phone's file listing in a Swing window. loadRemoteDirectory fetches a directory on an IO
 * coroutine, then on the UI stores it in shared fields. applyRemoteFilterAndSort filters those
 * fields by the search text and orders them by the chosen sort before replacing the table model.
 * The table selection drives both the status line and the popup menu, whose actions open a single
 * folder or act on the selected entries. Loading does nothing until remoteDevice is set.
 */
package com.elnedex.filepulse.desktop

import javax.swing.BorderFactory
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JMenuItem
import javax.swing.JPopupMenu
import javax.swing.JTable
import javax.swing.JTextField
import javax.swing.SwingConstants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@Suppress("LargeClass")
internal class FilePulseDesktopWindow : JFrame("FilePulse") {
    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling the scope, so later loads
     * can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    internal val remoteFilesClient = DesktopRemoteFilesClient()
    private val remoteFilesModel = RemoteFilesTableModel()
    private val remoteFilesTable = JTable(remoteFilesModel)
    private val remotePathLabel = label("Файлы телефона", SwingConstants.LEFT)
    private val remoteAddressField = JTextField()
    private val remoteSearchField = PlaceholderTextField("Поиск в странице")
    private val remoteStatusLabel = JLabel()
    private val remoteSortBox = AppComboBox(
        listOf("Тип, затем имя", "Имя A-Z", "Дата новые", "Размер большие"),
        size(210, 32),
    )
    /**
     * Holds the unfiltered listing, so search and sort changes can be reapplied without fetching
     * again.
     */
    private var remoteEntries = emptyList<RemoteFileEntry>()
    private val remoteHistory = mutableListOf<String>()
    private var remoteDevice: DesktopDiscoveredDevice? = null
    private var remoteDirectory: RemoteDirectory? = null
    private fun loadRemoteDirectory(path: String, rememberHistory: Boolean = true) {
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
        remoteFilesTable.selectedRows.mapNotNull { row -> remoteFilesModel.entryAt(remoteFilesTable.convertRowIndexToModel(row)) }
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
}
