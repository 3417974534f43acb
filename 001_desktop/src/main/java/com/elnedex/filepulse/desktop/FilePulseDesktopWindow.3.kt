/*
 * Builds the window's send screen from two side-by-side cards: on the left, a file list with a
 * summary line and buttons to choose files, choose a folder or clear the list; on the right, a
 * scrollable list of discovered devices with a Refresh button. Each click is routed to window
 * members: chooseFiles, chooseFolder, clearRoots, deviceDiscovery.refresh and startSending. The
 * device list panel and count label are fields, so they can be refilled after the card is built.
 * The send button is added only when experimentalP2pEnabled returns true.
 */
package com.elnedex.filepulse.desktop

import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.GridLayout
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.border.EmptyBorder

class FilePulseDesktopWindow : JFrame() {
    /**
     * lateinit, so it must be assigned before anyone clicks Refresh, or that click throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var deviceDiscovery: DesktopDeviceDiscovery

    private val sendList = object : JList<String>() {}
    val sendSummary = JLabel()

    private val simpleDeviceListPanel = JPanel()

    // Two cards side by side: the files to send on the left, the discovered devices on the right.
    private fun buildSimpleSendPanel(): JPanel {
        // One row with two equal-width columns and a 14-pixel gap, so the sender and device cards
        // always split the width evenly.
        val root = JPanel(GridLayout(1, 2, 14, 0)).apply { isOpaque = false }
        val senderCard = RoundedPanel().apply { 
            layout = BorderLayout(0, 12)
            border = EmptyBorder(18, 18, 18, 18)
        }
        senderCard.add(sectionHeader(copy.chooseFilesTitle, copy.chooseFilesDescription), BorderLayout.NORTH)
        configureSendList()
        senderCard.add(dropZoneStyle(JScrollPane(sendList)), BorderLayout.CENTER)
        val files = JPanel(BorderLayout(8, 8)).apply { isOpaque = false }
        files.add(applyTextStyle(sendSummary, 12f, DesktopTheme.textSecondary), BorderLayout.NORTH)
        files.add(JPanel().apply { 
            isOpaque = false
            layout = BoxLayout(this, BoxLayout.X_AXIS)
            add(GradientButton(copy.chooseFiles).apply { addActionListener { chooseFiles() } })
            add(Box.createHorizontalStrut(7))
            add(secondaryButton(copy.chooseFolder).apply { addActionListener { chooseFolder() } })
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
    add(sectionHeader(copy.chooseDeviceTitle, copy.activeDevices), BorderLayout.CENTER)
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
applyTextStyle(simpleDeviceCountLabel, 11f, DesktopTheme.textSecondary)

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
     * Property initializers run in declaration order, so buildSimpleSendPanel must not run before
     * construction has passed these lines, or these fields would still be null.
     */
    private val simpleDeviceCountLabel = JLabel()
    private val simpleP2pSendButton = AppButton()
    private val simpleClearButton = AppButton()

}
