/*
 * Builds the simple workspace of the desktop window: a gradient hero panel with a brand and status
 * header on top, a card stack of home and explorer pages in the middle, and a transfer progress
 * strip along the bottom. buildSimpleWorkspace assembles everything and calls the other builders,
 * which fill the shared card panels, tabs and labels held in fields. Card names are plain strings
 * and must match between the add and show calls. The send and receive tabs call showTransferMode,
 * and the cancel button calls cancelTransfer.
 */
package com.elnedex.filepulse.desktop

import java.awt.BorderLayout
import java.awt.CardLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Font
import java.awt.GridLayout
import java.awt.Image
import java.util.prefs.Preferences
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.ImageIcon
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants
import javax.swing.border.EmptyBorder

internal class FilePulseDesktopWindow : JFrame() {
    /**
     * The per-user node comes from this class's package, so classes in the same package read and
     * write the same keys.
     */
    private val preferences = Preferences.userNodeForPackage(FilePulseDesktopWindow::class.java)
    /**
     * The returned workspace is this panel: it takes the header at NORTH, the pages at CENTER and
     * the progress strip at SOUTH.
     */
    private val ambientHero = AmbientGradientPanel(ambientSettings, true)

    private val globalProgress = TransferProgressBar()
    private val transferProgressPanel = RoundedPanel(DesktopTheme.panel, 15, DesktopTheme.line)
    private val transferProgressDetails = JLabel(" ")
    private val transferProgressPercent = JLabel("0%")
    private val transferCancelButton = secondaryButton(localized("Отмена", "Скасувати"))

    private val simpleCards: CardLayout
    private val simplePages: JPanel
    private val simpleTransferPages: JPanel
    private val simpleSendTab: SegmentedTabButton
    private val simpleReceiveTab: SegmentedTabButton
    private val simpleStatusLabel: JLabel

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
        val settings = secondaryButton(copy.settings)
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
        val title = JLabel(copy.transferFiles).applyTextStyle(25f, DesktopTheme.textPrimary, Font.BOLD).apply {
            alignmentX = Component.LEFT_ALIGNMENT
        }
        header.add(title)
        header.add(Box.createVerticalStrut(4))
        val subtitle = JLabel(copy.transferSubtitle).applyTextStyle(13f, DesktopTheme.textSecondary).apply {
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

}
