/*
 * Builds and runs the window's modal dialogs. themedDialog lays out a header with an optional
 * icon, a bold heading and an optional wrapped message. showTextPrompt and showConfirmation each
 * add their own field and button row to it, and showDialog sizes, centres and shows it. Because
 * the dialog is modal, showing it blocks until dispose, so each caller reads its local result only
 * after the user closes the dialog.
 */
package com.elnedex.filepulse.desktop

import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Font
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.JDialog
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.SwingUtilities
import javax.swing.border.EmptyBorder
import kotlin.math.max

internal class FilePulseDesktopWindow : JFrame("FilePulse") {

    /**
     * Returns the field text when Save is pressed, or null on Cancel or window close; an empty
     * field still yields an empty string rather than null.
     */
    private fun showTextPrompt(title: String, label: String, initial: String = ""): String? {
        val value = JTextField(initial, 28)
        applyFieldStyle(value)
        // Selecting the initial text lets the first keystroke replace it.
        value.selectAll()
        val dialog = themedDialog(title, label, null, DialogStatusIcon(false))
        val content = dialog.contentPane as JPanel
        content.add(JPanel(BorderLayout()).apply {
            isOpaque = false
            border = EmptyBorder(0, 20, 14, 20)
            add(value, BorderLayout.CENTER)
        }, BorderLayout.CENTER)

        var result: String? = null
        val actions = JPanel(FlowLayout(FlowLayout.RIGHT, 8, 0)).apply {
            isOpaque = false
            border = EmptyBorder(0, 20, 18, 20)
        }
        val cancel = secondaryButton("Отмена").apply {
            addActionListener { dialog.dispose() }
        }
        val save = GradientButton("Сохранить").apply {
            addActionListener {
                result = value.text
                dialog.dispose()
            }
        }
        // As the default button, Enter triggers Save and stores the field text.
        dialog.rootPane.defaultButton = save
        actions.add(cancel)
        actions.add(save)
        dialog.add(actions, BorderLayout.SOUTH)
        // The focus request is passed as afterShown so it runs only after the dialog is on screen.
        showDialog(dialog) { value.requestFocusInWindow() }
        return result
    }

    private fun showConfirmation(title: String, message: String): Boolean {
        var confirmed = false
        val dialog = themedDialog(title, "Подтвердите действие", message, DialogStatusIcon(true))
        val actions = JPanel(FlowLayout(FlowLayout.RIGHT, 8, 0)).apply {
            isOpaque = false
            border = EmptyBorder(0, 20, 18, 20)
        }
        val cancel = secondaryButton("Отмена").apply {
            addActionListener { dialog.dispose() }
        }
        val delete = GradientButton("Удалить").apply {
            addActionListener {
                confirmed = true
                dialog.dispose()
            }
        }
        // Enter triggers Delete, so pressing Enter confirms the action.
        dialog.rootPane.defaultButton = delete
        actions.add(cancel)
        actions.add(delete)
        dialog.add(actions, BorderLayout.SOUTH)
        showDialog(dialog)
        return confirmed
    }

    private fun themedDialog(
        title: String,
        heading: String,
        message: String?,
        icon: Component?,
    ): JDialog {
        // The modal flag is what makes setting isVisible block the caller until the dialog is
        // disposed.
        val dialog = JDialog(this, title, true).apply {
            defaultCloseOperation = JDialog.DISPOSE_ON_CLOSE
        }
        val root = JPanel(BorderLayout(14, 12)).apply {
            background = DesktopTheme.panel
            border = BorderFactory.createLineBorder(DesktopTheme.line)
        }
        val header = JPanel(BorderLayout(14, 0)).apply {
            isOpaque = false
            // The bottom padding is 8 when only a heading is shown and 16 when a message follows.
            border = EmptyBorder(22, 24, if (message == null) 8 else 16, 24)
        }
        if (icon != null) header.add(icon, BorderLayout.WEST)
        val copy = JPanel().apply {
            isOpaque = false
            layout = javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS)
            add(applyTextStyle(JLabel(heading), 18f, DesktopTheme.textPrimary, Font.BOLD))
            if (message != null) {
                add(Box.createVerticalStrut(6))
                add(wrappedBody(message).apply {
                    columns = 30
                    foreground = DesktopTheme.textSecondary
                })
            }
        }
        header.add(copy, BorderLayout.CENTER)
        root.add(header, BorderLayout.NORTH)
        dialog.contentPane = root
        dialog.isResizable = false
        return dialog
    }

    private fun showDialog(dialog: JDialog, afterShown: () -> Unit = {}) {
        dialog.pack()
        // Enforces a minimum size of 430 by 170, so a packed 380 by 150 dialog grows to 430 by
        // 170, while 500 by 200 stays as packed.
        dialog.setSize(Dimension(max(430, dialog.width), dialog.height.coerceAtLeast(170)))
        dialog.setLocationRelativeTo(this)
        // This is queued before the blocking modal show, so it runs from the dialog's own event
        // loop once the dialog is visible.
        SwingUtilities.invokeLater(afterShown)
        dialog.isVisible = true
    }

    /**
     * Always posts the block to the event queue, so even a call made on the event thread runs
     * later, not inline.
     */
    internal fun ui(block: () -> Unit) {
        SwingUtilities.invokeLater(block)
    }

    private var latestDevices: List<DesktopDiscoveredDevice> = emptyList()
    private var demoDevicesActive = false

}
