/*
 * Builds the Swing content of the desktop window: a receive card for entering a one-time code and
 * a destination folder, a scrolling log of this run's events, and a devices area with a list page
 * and a remote explorer page. Every event row is read from activityModel, so addActivity and the
 * Clear button change the list only through that model. Buttons only forward to chooseDestination,
 * startReceiving and deviceDiscovery.refresh. The receive fields, device panels and
 * deviceDiscovery must be set before these builders run or their buttons are clicked.
 */
package com.elnedex.filepulse.desktop

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Component
import java.awt.FlowLayout
import java.awt.Font
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.DefaultListModel
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextField
import javax.swing.ListCellRenderer
import javax.swing.border.EmptyBorder

class FilePulseDesktopWindow : JFrame() {
    /**
     * Backing store for every activity list built by activityList. Rows change only through this
     * model, never through a copy.
     */
    private val activityModel = DefaultListModel<ActivityEntry>()

    private val receiveCode: JTextField
    private val receiveDestination: JTextField
    private val startReceiveButton: GradientButton
    private val deviceListPanel: JPanel
    private val deviceCountLabel: JLabel
    private val devicePages: JPanel
    /**
     * Only read when Refresh is clicked, so it must be assigned before the devices panel accepts
     * clicks.
     */
    private lateinit var deviceDiscovery: DesktopDeviceDiscovery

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
                    background = if (isSelected) DesktopTheme.panelLight else DesktopTheme.panelAlt
                    val dot = JLabel("●").apply {
                        foreground = if (entry.success) DesktopTheme.success else DesktopTheme.warning
                    }
                    val left = JLabel("${entry.time}  ${entry.title}").apply { applyTextStyle(11f, DesktopTheme.textMuted, Font.BOLD) }
                    val top = JPanel(FlowLayout(FlowLayout.LEFT, 0, 0)).apply {
                        // An alpha of zero lets the row's selected or alternate background show
                        // through behind the dot and time line.
                        background = Color(0, 0, 0, 0); add(dot); add(Box.createHorizontalStrut(8)); add(left)
                    }
                    add(top, BorderLayout.NORTH)
                    add(JLabel(entry.details).apply { applyTextStyle(12.5f, DesktopTheme.textSecondary, Font.PLAIN) }, BorderLayout.CENTER)
                    add(JLabel(entry.status).apply { applyTextStyle(10.5f, if (entry.success) DesktopTheme.success else DesktopTheme.warning, Font.BOLD) }, BorderLayout.EAST)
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
}
