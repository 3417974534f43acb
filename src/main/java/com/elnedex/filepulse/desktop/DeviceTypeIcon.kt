/*
 * Draws a small outlined device glyph in the accent color, chosen by a type string and centered in
 * the component. Every shape is drawn from the component center and reaches about 11 px out, so it
 * fits the 32x32 preferred size.
 */
package com.elnedex.filepulse.desktop

import java.awt.BasicStroke
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import javax.swing.JComponent

class DeviceTypeIcon(private val type: String) : JComponent() {
    init {
        preferredSize = Dimension(32, 32)
        minimumSize = preferredSize
        isOpaque = false
    }

    override fun paintComponent(graphics: Graphics) {
        // Works on a copy so the stroke and antialiasing changes do not leak into the caller's
        // Graphics, and the copy is disposed at the end.
        val g = graphics.create() as Graphics2D
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g.color = DesktopTheme.accentEnd
        g.stroke = BasicStroke(1.8f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND)
        val x = width / 2
        val y = height / 2
        when (type) {
            "tablet" -> {
                g.drawRoundRect(x - 9, y - 11, 18, 22, 4, 4)
                g.fillOval(x - 1, y + 7, 2, 2)
            }
            "tv" -> {
                g.drawRoundRect(x - 11, y - 8, 22, 15, 4, 4)
                g.drawLine(x - 4, y + 10, x + 4, y + 10)
                g.drawLine(x, y + 7, x, y + 10)
            }
            "phone" -> {
                g.drawRoundRect(x - 6, y - 10, 12, 20, 4, 4)
                g.drawLine(x - 2, y + 7, x + 2, y + 7)
            }
            else -> {
                g.drawRoundRect(x - 11, y - 8, 22, 15, 4, 4)
                g.drawLine(x, y + 7, x, y + 10)
                g.drawLine(x - 5, y + 10, x + 5, y + 10)
            }
        }
        g.dispose()
    }
}
