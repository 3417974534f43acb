/*
 * Draws each activity row of a Swing list as a freshly built panel: a status marker on the left,
 * title and details stacked in the middle, and status with time on the right. The entry's
 * successful flag picks green or red, and selection only lightens the background.
 */
package com.elnedex.filepulse.desktop

import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.Font
import java.time.format.DateTimeFormatter
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.DefaultListCellRenderer
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.SwingConstants
import javax.swing.border.EmptyBorder

internal class ActivityListCellRenderer : DefaultListCellRenderer() {
    override fun getListCellRendererComponent(
        list: JList<*>?,
        value: Any?,
        index: Int,
        selected: Boolean,
        focused: Boolean
    ): Component {
        // The cast throws ClassCastException if the list holds anything other than ActivityEntry,
        // so the model must contain only those.
        val activity = value as ActivityEntry
        val panel = JPanel(BorderLayout(12, 0)).apply {
            background = if (selected) DesktopTheme.panelLight else DesktopTheme.panel
            // Only a bottom 1-pixel line is drawn, which makes a divider between rows.
            border = BorderFactory.createMatteBorder(0, 0, 1, 0, DesktopTheme.line)
        }
        panel.add(JLabel(if (activity.successful) "\u25CF" else "!").applyTextStyle(14f, if (activity.successful) DesktopTheme.success else DesktopTheme.danger, Font.BOLD).apply {
            horizontalAlignment = SwingConstants.CENTER
            // Width 28 fixes the marker column so titles line up across rows, and BorderLayout
            // stretches the height to the row.
            preferredSize = Dimension(28, 0)
        }, BorderLayout.WEST)

        val center = JPanel().apply {
            isOpaque = false
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
            border = EmptyBorder(7, 0, 5, 0)
            add(JLabel(activity.title).applyTextStyle(13f, DesktopTheme.textPrimary, Font.BOLD))
            add(JLabel(activity.details).applyTextStyle(11f, DesktopTheme.textSecondary))
        }
        panel.add(center, BorderLayout.CENTER)
        // The pattern HH:mm gives 24-hour time, e.g. "Done  •  14:05".
        panel.add(
            JLabel(
                "${activity.status}  •  ${activity.time.format(DateTimeFormatter.ofPattern("HH:mm"))}"
            ).applyTextStyle(
                11f,
                if (activity.successful) DesktopTheme.success else DesktopTheme.danger,
                Font.BOLD
            ).apply {
                border = EmptyBorder(0, 0, 0, 8)
            },
            BorderLayout.EAST
        )
        return panel
    }
}
