package com.elnedex.filepulse.desktop

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Component
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Font
import java.awt.GridBagLayout
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.SwingConstants
import javax.swing.border.EmptyBorder
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import kotlinx.coroutines.Job

/**
 * Holds the receive screen's shared widgets, which are built once and then updated in place:
 * buildSimpleReceivePanel wires receiveCode, startReceiveButton and transferJob together, and
 * renderSimpleDevices rebuilds the device list and its footer label.
 */
internal class FilePulseDesktopWindow : JFrame() {
    /**
     * Emptied and refilled on each renderSimpleDevices call, and its layout is swapped each time
     * between GridBagLayout for the empty state and a vertical BoxLayout for the device rows.
     */
    private val simpleDeviceListPanel = JPanel().apply { isOpaque = false }
    private val simpleDeviceCountLabel = applyTextStyle(JLabel(), 11f, DesktopTheme.textMuted)
    /**
     * Whether its text is blank decides if startReceiveButton can be clicked.
     */
    private val receiveCode = JTextField(42)
    /**
     * Filled with content only when experimentalP2pEnabled() is true at the moment
     * buildSimpleReceivePanel runs.
     */
    private val simpleManualReceivePanel = RoundedPanel(DesktopTheme.panel, 24)
    /**
     * Created with empty text; the label copy.receive and its click handler are attached during
     * the panel build.
     */
    private val startReceiveButton = GradientButton("", emphasis = true)

    /**
     * Read by the receiveCode document listener, which keeps the button disabled while this job is
     * active.
     */
    private var transferJob: Job? = null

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

        val status = applyTextStyle(JLabel(copy.readyToReceive), 18f, DesktopTheme.success, Font.BOLD)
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
        val helper = applyTextStyle(
            JLabel("<html><div style='width:650px;text-align:center'>$description</div></html>"),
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
                    add(applyTextStyle(JLabel(DesktopI18n.p2pCodeTitle), 16f, DesktopTheme.textPrimary, Font.BOLD))
                    add(Box.createVerticalStrut(4))
                    add(compactWrappedText(DesktopI18n.p2pCodeHint))
                }
                add(header, BorderLayout.NORTH)

                applyFieldStyle(receiveCode)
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
        // Cases are checked in order, so an empty list always shows copy.searchDevices whatever
        // the flag says.
        val footer = when {
            devices.isEmpty() -> copy.searchDevices
            experimentalP2pEnabled() -> copy.automaticChannel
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
                    applyTextStyle(JLabel(copy.searchDevices), 15f, DesktopTheme.textPrimary, Font.BOLD).apply {
                        alignmentX = Component.CENTER_ALIGNMENT
                        horizontalAlignment = SwingConstants.CENTER
                    },
                )
                add(Box.createVerticalStrut(6))
                add(
                    applyTextStyle(JLabel(copy.openFilePulse), 12f, DesktopTheme.textSecondary).apply {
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

}
