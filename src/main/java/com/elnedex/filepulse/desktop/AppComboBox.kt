/*
 * Styled combo box that draws its own rounded field and focus outline. It swaps in a custom cell
 * renderer and a BasicComboBoxUI subclass with a hand-drawn chevron arrow and a themed popup. The
 * component paints its background first, then super paints the current value through the renderer.
 * Because the UI's value-background painting is a no-op and the renderer's index -1 label is
 * transparent, the rounded field stays visible under the text.
 */
package com.elnedex.filepulse.desktop

import java.awt.BasicStroke
import java.awt.Component
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Font
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Rectangle
import java.awt.RenderingHints
import javax.swing.BorderFactory
import javax.swing.DefaultListCellRenderer
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.border.EmptyBorder
import javax.swing.plaf.basic.BasicComboBoxUI
import javax.swing.plaf.basic.BasicComboPopup
import javax.swing.plaf.basic.ComboPopup

class AppComboBox(items: Array<String>) : JComboBox<String>(items) {
    init {
        isOpaque = false
        foreground = DesktopTheme.textPrimary
        font = DesktopTheme.font(13f, Font.BOLD)
        border = EmptyBorder(1, 12, 1, 1)
        preferredSize = Dimension(224, 42)
        maximumRowCount = 8
        cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)

        renderer = object : DefaultListCellRenderer() {
            override fun getListCellRendererComponent(
                list: JList<*>?,
                value: Any?,
                index: Int,
                selected: Boolean,
                focused: Boolean,
            ): Component {
                val label = super.getListCellRendererComponent(list, value, index, selected, focused) as JLabel
                // Index -1 is the value shown in the closed field; list rows get the panel color,
                // or a translucent accent when selected.
                label.background = when {
                    index < 0 -> DesktopTheme.panelLight
                    selected -> DesktopTheme.accentEnd.copy(0.28f)
                    else -> DesktopTheme.panel
                }
                label.foreground = DesktopTheme.textPrimary
                label.font = DesktopTheme.font(13f, if (selected || index < 0) Font.BOLD else Font.PLAIN)
                label.border = EmptyBorder(10, 12, 10, 12)
                // Only popup rows are opaque, so the closed-field label lets the rounded fill from
                // paintComponent show through.
                label.isOpaque = index >= 0
                return label
            }
        }

        setUI(object : BasicComboBoxUI() {
            override fun createArrowButton(): JButton = object : JButton() {
                init {
                    isOpaque = false
                    isContentAreaFilled = false
                    isBorderPainted = false
                    isFocusPainted = false
                    preferredSize = Dimension(38, 40)
                    cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
                }

                override fun paintComponent(graphics: Graphics) {
                    val g = graphics.create() as Graphics2D
                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
                    g.color = if (model.isRollover) DesktopTheme.textPrimary else DesktopTheme.textSecondary
                    g.stroke = BasicStroke(1.8f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND)
                    val centerX = width / 2
                    val centerY = height / 2
                    // The two strokes meet at the bottom point, forming a downward chevron 8 px
                    // wide and 4 px tall centered in the button.
                    g.drawLine(centerX - 4, centerY - 2, centerX, centerY + 2)
                    g.drawLine(centerX, centerY + 2, centerX + 4, centerY - 2)
                    g.dispose()
                }
            }

            // Left empty so the default selection or background fill does not cover the rounded
            // field.
            override fun paintCurrentValueBackground(graphics: Graphics, bounds: Rectangle, hasFocus: Boolean) = Unit

            override fun createPopup(): ComboPopup = super.createPopup().also { popup ->
                (popup as? BasicComboPopup)?.apply {
                    border = BorderFactory.createLineBorder(DesktopTheme.line, 1, true)
                    background = DesktopTheme.panel
                    list.background = DesktopTheme.panel
                    list.selectionBackground = DesktopTheme.accentEnd.copy(0.28f)
                    list.selectionForeground = DesktopTheme.textPrimary
                }
            }
        })
    }

    override fun paintComponent(graphics: Graphics) {
        val g = graphics.create() as Graphics2D
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g.color = DesktopTheme.panelLight
        // Fill and outline share the same width - 1 by height - 1 rounded rect, so the border sits
        // exactly on the edge of the fill.
        g.fillRoundRect(0, 0, width - 1, height - 1, 12, 12)
        // An accent outline marks keyboard focus; otherwise the neutral line color is used.
        g.color = if (hasFocus()) DesktopTheme.accentEnd else DesktopTheme.line
        g.drawRoundRect(0, 0, width - 1, height - 1, 12, 12)
        g.dispose()
        super.paintComponent(graphics)
    }
}
