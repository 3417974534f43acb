/*
 * Paints a round dialog status badge: a tinted disc in the theme's danger color when error is
 * true, or its accent color otherwise. Over it goes a cross for errors or an exclamation mark
 * otherwise, centred on the component's current size.
 */
package com.elnedex.filepulse.desktop

import java.awt.BasicStroke
import java.awt.Color
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import javax.swing.JComponent

class DialogStatusIcon(private val error: Boolean) : JComponent() {
    init {
        preferredSize = Dimension(38, 38)
        minimumSize = preferredSize
        isOpaque = false
    }

    override fun paintComponent(graphics: Graphics) {
        // Painting works on a copy so the hints and stroke set here are discarded by dispose
        // instead of carrying into later painting.
        val g = graphics.create() as Graphics2D
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        val color = if (error) DesktopTheme.danger else DesktopTheme.accentEnd
        val diameter = 34
        // At the preferred 38x38 size, x = (38 - 34) / 2 = 2, leaving a 2-pixel margin around the
        // disc.
        val x = (width - diameter) / 2
        val y = (height - diameter) / 2
        val cx = width / 2
        val cy = height / 2
        g.color = color.copy(0.16f)
        g.fillOval(x, y, diameter, diameter)
        g.color = color
        g.stroke = BasicStroke(2.2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND)
        if (error) {
            g.drawLine(cx - 5, cy - 7, cx + 5, cy + 7)
            g.drawLine(cx + 5, cy - 7, cx - 5, cy + 7)
        } else {
            // The bar runs from cy-8 to cy+2, and the dot below it at cy+7 completes the
            // exclamation mark.
            g.drawLine(cx, cy - 8, cx, cy + 2)
            g.fillOval(cx - 1, cy + 7, 3, 3)
        }
        g.dispose()
    }
}
