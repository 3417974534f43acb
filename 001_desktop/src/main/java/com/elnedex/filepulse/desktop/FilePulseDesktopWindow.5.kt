/*
 * Builds the main Swing window: a fixed-width sidebar of navigation buttons on the left, and a
 * workspace holding a top bar, a stack of pages and a status bar. Each addNav call ties a
 * NavButton to a page key and stores it in navButtons. buildWorkspace adds each page to the card
 * panel under that same key, so the two sets of strings must match. Each device row can open the
 * device's web file view in the system browser or send the current selection to that device.
 */
package com.elnedex.filepulse.desktop

import java.awt.BorderLayout
import java.awt.Component
import java.awt.Desktop
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Font
import java.awt.Image
import java.net.URI
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.ImageIcon
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.border.EmptyBorder

internal class FilePulseDesktopWindow : JFrame() {
    /**
     * Pages are added in buildWorkspace under the string keys that addNav passes to showPage.
     */
    private val pages = JPanel(pageCards)
    private val pageTitle = JLabel("Обзор")

    private val newTransferButton = GradientButton("+ Новая передача")
    /**
     * Filled by addNav in sidebar order: the five main pages first, then help from the footer.
     */
    private val navButtons = mutableListOf<NavButton>()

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
            add(applyTextStyle(JLabel(device.name), 13f, DesktopTheme.textPrimary, Font.BOLD))
            add(Box.createVerticalStrut(3))
            add(
                applyTextStyle(
                    JLabel("●  ${deviceTypeName(device.type)} · ${copy.online}"),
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
        val send = GradientButton(copy.sendAction).apply {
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
                    add(applyTextStyle(JLabel("FilePulse"), 19f, DesktopTheme.textPrimary, Font.BOLD))
                    add(applyTextStyle(JLabel("Desktop"), 12f, DesktopTheme.accentEnd, Font.BOLD))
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
        footer.add(applyTextStyle(JLabel("●  P2P готов"), 12f, DesktopTheme.success, Font.BOLD))
        footer.add(Box.createVerticalStrut(4))
        footer.add(applyTextStyle(JLabel("Протокол FilePulse v1"), 11f, DesktopTheme.textSecondary))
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
        applyTextStyle(pageTitle, 26f, DesktopTheme.textPrimary, Font.BOLD)
        applyTextStyle(pageSubtitle, 13f, DesktopTheme.textSecondary)
        titleColumn.add(pageTitle)
        titleColumn.add(Box.createVerticalStrut(3))
        titleColumn.add(pageSubtitle)
        topBar.add(titleColumn, BorderLayout.WEST)
        topBar.add(newTransferButton, BorderLayout.EAST)
        return topBar
    }

}
