/*
 * Shows the devices found on the local network as clickable cards, and moves the window into a
 * remote file explorer when one is chosen. renderDiscoveredDevices rebuilds the list panel on
 * every call. It shows either one empty-state card or one row per device, each row built by
 * deviceRow. Each row's buttons, and a click anywhere else on it, lead to openRemoteDevice or
 * sendToDevice. The remote* fields are state shared by the explorer, and openRemoteDevice resets
 * all of them together before it switches cards and starts loading a directory.
 */
package com.elnedex.filepulse.desktop

import java.awt.BorderLayout
import java.awt.CardLayout
import java.awt.Component
import java.awt.Container
import java.awt.Cursor
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Font
import java.awt.GridLayout
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.AbstractButton
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.border.EmptyBorder

private class FilePulseDesktopWindow : JFrame() {
    private val deviceListPanel = vertical(0)
    private val deviceCountLabel = label("", 12f, DesktopTheme.textSecondary)

    /**
     * The explorer page is selected by the name "explorer" from this layout, so show() must always
     * be given simplePages, the container the layout belongs to.
     */
    private val simpleCards = CardLayout()
    private val simplePages = JPanel(simpleCards).apply { isOpaque = false }
    private val remoteFilesModel = RemoteFilesTableModel()
    private val remotePathLabel = label("", 16f, DesktopTheme.textPrimary, weight = Font.BOLD)
    private val remoteDeviceLabel = label("", 12f, DesktopTheme.textSecondary)
    private val remoteSearchField = textField(localized("Поиск в текущей папке", "Пошук у поточній папці"))
    /**
     * Per-device browsing state; openRemoteDevice clears all of it so that entries, history and
     * search text from one device never carry over to another.
     */
    private var remoteEntries: List<RemoteFileEntry> = emptyList()
    private val remoteHistory = mutableListOf<String>()
    private var remoteDevice: DesktopDiscoveredDevice? = null
    private var remoteDirectory: RemoteDirectory? = null

    private fun renderDiscoveredDevices(devices: List<DesktopDiscoveredDevice>) {
        deviceListPanel.removeAll()
        // Picks the status text by count: 0 gives the searching message, 1 gives the singular
        // text, and for example 3 gives the plural text ending in ": 3".
        deviceCountLabel.text = when (devices.size) {
            0 -> "FilePulse ищет активные телефоны, планшеты, ТВ и компьютеры в локальной сети"
            1 -> "Найдено 1 активное устройство"
            else -> "Найдено активных устройств: ${devices.size}"
        }
        if (devices.isEmpty()) {
            val empty = RoundedPanel()
            empty.alignmentX = Component.LEFT_ALIGNMENT
            // Under the list's vertical BoxLayout the card stretches to full width, but its height
            // stops at 330 px.
            empty.maximumSize = Dimension(Int.MAX_VALUE, 330)
            empty.layout = BorderLayout(20, 0)
            empty.border = EmptyBorder(24, 24, 24, 24)
            
            val ghostContent = JPanel()
            ghostContent.isOpaque = false
            ghostContent.layout = BoxLayout(ghostContent, BoxLayout.Y_AXIS)
            ghostContent.add(JLabel("Устройства пока не найдены").applyTextStyle(19f, DesktopTheme.textPrimary, Font.BOLD))
            ghostContent.add(Box.createVerticalStrut(8))
            ghostContent.add(wrappedBody(
                "Откройте FilePulse на другом устройстве и подключите его к той же локальной сети. Устройство появится здесь автоматически.",
            ))
            // The glue takes up spare height, which pins the status line to the bottom of the
            // card.
            ghostContent.add(Box.createVerticalGlue())
            ghostContent.add(JLabel("Этот компьютер уже виден другим устройствам FilePulse").applyTextStyle(12f, DesktopTheme.success, Font.BOLD))
            empty.add(ghostContent, BorderLayout.CENTER)
            
            val qrs = JPanel(GridLayout(1, 2, 12, 0))
            qrs.isOpaque = false
            // This sets the width of the EAST region; with a 12 px gap, each of the two QR cards
            // gets about (270 - 12) / 2 = 129 px.
            qrs.preferredSize = Dimension(270, 150)
            qrs.add(storeQrCard("Google Play", "https://play.google.com/store/apps/details?id=com.elnedex.filepulse"))
            qrs.add(storeQrCard("RuStore", "https://www.rustore.ru/catalog/app/com.elnedex.filepulse"))
            empty.add(qrs, BorderLayout.EAST)
            
            deviceListPanel.add(empty)
        } else {
            devices.forEach { device ->
                deviceListPanel.add(deviceRow(device))
                // The spacer goes in after every row, the last one too, so n devices add n 10 px
                // struts.
                deviceListPanel.add(Box.createVerticalStrut(10))
            }
        }
        // Children changed after removeAll, so revalidate is needed to lay them out again and
        // repaint to clear the old rows from the screen.
        deviceListPanel.revalidate()
        deviceListPanel.repaint()
    }

    private fun deviceRow(device: DesktopDiscoveredDevice): JPanel {
        val row = RoundedPanel()
        row.alignmentX = Component.LEFT_ALIGNMENT
        // A fixed 86 px height keeps each row from stretching in the vertical BoxLayout, while its
        // width can still fill the list.
        row.maximumSize = Dimension(Int.MAX_VALUE, 86)
        row.preferredSize = Dimension(700, 86)
        row.layout = BorderLayout(14, 0)
        row.border = EmptyBorder(13, 18, 13, 14)
        row.cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
        row.add(DeviceTypeIcon(device.type), BorderLayout.WEST)
        val info = JPanel()
        info.isOpaque = false
        info.layout = BoxLayout(info, BoxLayout.Y_AXIS)
        info.add(JLabel(device.name).applyTextStyle(15f, DesktopTheme.textPrimary, Font.BOLD))
        info.add(Box.createVerticalStrut(4))
        info.add(JLabel("${deviceTypeName(device.type)} • ${device.address}").applyTextStyle(12f, DesktopTheme.textSecondary))
        row.add(info, BorderLayout.CENTER)
        val actions = JPanel(FlowLayout(FlowLayout.RIGHT, 12, 8)).apply { isOpaque = false }
        actions.add(JLabel(localized("● В сети", "● У мережі")).applyTextStyle(12f, DesktopTheme.success, Font.BOLD))
        val openFiles = secondaryButton(localized("Открыть файлы", "Відкрити файли"))
        openFiles.addActionListener { openRemoteDevice(device) }
        actions.add(openFiles)
        val sendFiles = GradientButton(localized("Отправить файлы", "Надіслати файли"))
        sendFiles.addActionListener { sendToDevice(device) }
        actions.add(sendFiles)
        row.add(actions, BorderLayout.EAST)
        // This must run after every child is added, because installDeviceClick only walks the
        // components that already exist.
        installDeviceClick(row, device)
        return row
    }

    // Makes the whole row and its children clickable, leaving buttons to their own actions.
    private fun installDeviceClick(component: Component, device: DesktopDiscoveredDevice) {
        // Skipping buttons means a click on Open or Send runs only that button's action, not
        // openRemoteDevice as well.
        if (component is AbstractButton) return
        component.cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
        component.addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) = openRemoteDevice(device)
        })
        // The descent is needed because Swing sends mouse events to the deepest component under
        // the pointer, so a listener on the row alone would miss clicks on its labels and icon.
        if (component is Container) {
            component.components.forEach { installDeviceClick(it, device) }
        }
    }

    private fun openRemoteDevice(device: DesktopDiscoveredDevice) {
        remoteDevice = device
        // Every piece of state is cleared before the explorer card is shown, so the previous
        // device's listing, history and search text never appear under the new device's name.
        remoteDirectory = null
        remoteEntries = emptyList()
        remoteFilesModel.replace(emptyList())
        remoteHistory.clear()
        remoteSearchField.text = ""
        remoteDeviceLabel.text = device.name
        remotePathLabel.text = localized("Подключение к ${device.address}…", "Підключення до ${device.address}…")
        simpleCards.show(simplePages, "explorer")
        // Passes null, matching the remoteDirectory that was just cleared above.
        loadRemoteDirectory(null)
    }

}
