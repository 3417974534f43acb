/*
 * Builds the main window's dashboard and transfer screens out of Swing panels. The dashboard shows
 * four stat cards, a recent-activity list and a quick-action row; its buttons navigate by calling
 * showPage and then showTransferMode. The transfers page has a tab strip that switches a card
 * layout between the "send" and "receive" panels, so those card names must match the keys that
 * showTransferMode uses. The send panel pairs a list of paths, filled from buttons or
 * drag-and-drop, with a ticket panel that starts hidden. Label and button fields are shared
 * between these builders and the code that updates them later.
 */
package com.elnedex.filepulse.desktop

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Font
import java.awt.GridLayout
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import java.nio.file.Path
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextArea
import javax.swing.ListSelectionModel
import javax.swing.SwingConstants
import javax.swing.border.EmptyBorder
import kotlin.io.path.absolutePathString
import kotlin.io.path.isDirectory

class FilePulseDesktopWindow : JFrame() {
    /**
     * Cards are registered under the names "send" and "receive" in buildTransfers, and
     * showTransferMode must use those same names.
     */
    private val transferPages = JPanel(transferCards)
    private val sendTab = TransferTabButton("Отправить")
    private val receiveTab = TransferTabButton("Получить")
    /**
     * This label and completedValue are placed directly into stat cards, so setting their text
     * elsewhere updates the dashboard without rebuilding it.
     */
    private val activeValue = JLabel("0")
    private val completedValue = JLabel("0")
    private val sendList: JList<Path>
    private val sendSummary: JLabel
    private val startSendButton: GradientButton
    private val ticketArea: JTextArea
    private val qrLabel: JLabel
    private val ticketPanel: RoundedPanel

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
                add(applyTextStyle(JLabel("Недавняя активность"), 18f, DesktopTheme.textPrimary, Font.BOLD), BorderLayout.WEST)
                add(secondaryButton("Все события").apply { addActionListener { showPage("activity") } }, BorderLayout.EAST)
            }, BorderLayout.NORTH)
            add(activityList(5), BorderLayout.CENTER)
        }, BorderLayout.CENTER)

        add(RoundedPanel(DesktopTheme.panel, 16).apply {
            layout = FlowLayout(FlowLayout.LEFT, 10, 12)
            border = EmptyBorder(4, 8, 4, 8)
            add(applyTextStyle(JLabel("Быстрые действия:"), 13f, DesktopTheme.textSecondary, Font.BOLD))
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
        add(applyTextStyle(JLabel(title), 12f, DesktopTheme.textSecondary))
        add(Box.createVerticalStrut(8))
        applyTextStyle(value, 25f, DesktopTheme.textPrimary, Font.BOLD)
        add(value)
        add(Box.createVerticalGlue())
        add(applyTextStyle(JLabel(hint), 11f, accent, Font.BOLD))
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
            add(darkStyle(JScrollPane(sendList)), BorderLayout.CENTER)
            add(JPanel(BorderLayout(10, 8)).apply {
                isOpaque = false
                add(applyTextStyle(sendSummary, 12f, DesktopTheme.textSecondary), BorderLayout.NORTH)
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
                add(darkStyle(JScrollPane(ticketArea)), BorderLayout.CENTER)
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
}

/**
 * Shows each path by its file name with a folder or file marker, and puts the full absolute path
 * in the tooltip.
 */
private class SendListCellRenderer : javax.swing.DefaultListCellRenderer() {
    override fun getListCellRendererComponent(
        list: JList<*>,
        value: Any?,
        index: Int,
        isSelected: Boolean,
        cellHasFocus: Boolean,
    ): java.awt.Component {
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
