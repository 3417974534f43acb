/*
 * Builds the remote-device file explorer page of the desktop window: a header, a toolbar, an
 * address and search row, a navigation sidebar, a file table and a status bar. Every way of moving
 * around (toolbar arrows, address field, sidebar, double-click, refresh) ends in
 * loadRemoteDirectory, which takes a directory id, or null for the device root. Search and sort go
 * to applyRemoteFilterAndSort, and the table shows entries from remoteFilesModel. The window keeps
 * its browsing state in remoteDirectory and remoteHistory. buildRemoteExplorer styles and places
 * the label, field, table and combo-box properties, so they must exist before it runs.
 */
package com.elnedex.filepulse.desktop

import java.awt.BorderLayout
import java.awt.CardLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Font
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTable
import javax.swing.JTextField
import javax.swing.ListSelectionModel
import javax.swing.SwingUtilities
import javax.swing.border.EmptyBorder
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.table.DefaultTableCellRenderer

internal class FilePulseDesktopWindow : JFrame() {
    /**
     * Card switcher for simplePages. The back button and the transfers sidebar item show its
     * "home" card, which leaves the explorer without changing its state.
     */
    private val simpleCards: CardLayout
    private val simplePages: JPanel
    /**
     * Supplies the table rows. The renderer reads whole entries from it through entryAt instead of
     * using the cell value passed to the renderer.
     */
    private val remoteFilesModel: RemoteFilesTableModel
    private val remoteFilesTable: JTable
    private val remotePathLabel: JLabel
    private val remoteDeviceLabel: JLabel
    /**
     * Holds a path or id typed by the user. Pressing Enter turns its text into a
     * loadRemoteDirectory call.
     */
    private val remoteAddressField: JTextField
    /**
     * Every text change in this field re-runs applyRemoteFilterAndSort, so filtering follows each
     * keystroke.
     */
    private val remoteSearchField: PlaceholderTextField
    private val remoteStatusLabel: JLabel
    private val remoteSortBox: AppComboBox
    /**
     * Stack of directory ids for the back button, which pops the last one. Back, refresh and the
     * address field pass rememberHistory = false, so those moves do not push onto it.
     */
    private val remoteHistory: MutableList<String>
    /**
     * Directory currently shown, or null before anything has loaded. Refresh reads its id and the
     * up button reads its parentId, so both do nothing useful while it is null.
     */
    private var remoteDirectory: RemoteDirectory? = null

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
                        applyTextStyle(remoteDeviceLabel, 16f, DesktopTheme.textPrimary, Font.BOLD)
                        applyTextStyle(remotePathLabel, 11f, DesktopTheme.textSecondary)
                        add(remoteDeviceLabel)
                        add(Box.createVerticalStrut(2))
                        add(remotePathLabel)
                    },
                    BorderLayout.CENTER,
                )
                add(
                    applyTextStyle(
                        JLabel(localized("●  Защищённое подключение", "●  Захищене підключення")),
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
                                    applyTextStyle(JLabel(localized("РАСПОЛОЖЕНИЯ", "РОЗТАШУВАННЯ")), 10f, DesktopTheme.textSecondary, Font.BOLD).apply {
                                        border = EmptyBorder(0, 8, 8, 0)
                                    },
                                )
                                add(
                                    NavButton(localized("Файлы устройства", "Файли пристрою"), "devices").apply {
                                        // Shown as the selected item from the start. Both this
                                        // item and the root-folder item load the root.
                                        isSelectedNav = true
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
                                add(applyTextStyle(JLabel(entry.name), 13f, DesktopTheme.textPrimary, Font.BOLD), BorderLayout.CENTER)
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
                add(darkStyle(JScrollPane(remoteFilesTable)), BorderLayout.CENTER)
                add(
                    JPanel(BorderLayout()).apply {
                        background = DesktopTheme.background
                        border = EmptyBorder(7, 12, 7, 12)
                        // remoteStatusLabel goes on the left, where updateRemoteSelectionStatus
                        // writes the selection summary. A fixed note about remote permissions sits
                        // on the right.
                        applyTextStyle(remoteStatusLabel, 11f, DesktopTheme.textSecondary)
                        add(remoteStatusLabel, BorderLayout.WEST)
                        add(
                            applyTextStyle(
                                JLabel(localized("Полный доступ управляется правами удалённого устройства", "Повний доступ визначається дозволами віддаленого пристрою")),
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

}
