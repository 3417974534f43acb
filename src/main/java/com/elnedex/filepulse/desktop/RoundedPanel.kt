/*
 * Provides a non-opaque panel that paints its own rounded fill and an optional 1 px outline, then
 * lets Swing paint the rest of the panel. Passing a null outline skips the border entirely.
 */
package com.elnedex.filepulse.desktop

import java.awt.BasicStroke
import java.awt.Color
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints

import javax.swing.JPanel

open class RoundedPanel(
    private val fill: Color = DesktopTheme.panel,
    private val radius: Int = 18,
    private val outline: Color? = DesktopTheme.line
) : JPanel() {
    init {
        isOpaque = false
    }

    override fun paintComponent(graphics: Graphics) {
        val g = graphics.create() as Graphics2D
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g.color = fill
        // Using width − 1 and height − 1 keeps the right and bottom edges of the outline inside
        // the component's bounds.
        g.fillRoundRect(0, 0, width - 1, height - 1, radius, radius)
        outline?.let {
            g.color = it
            g.stroke = BasicStroke(1f)
            g.drawRoundRect(0, 0, width - 1, height - 1, radius, radius)
        }
        g.dispose()
        // This runs after the custom fill. Because the panel is not opaque, the standard panel
        // painting does not cover the rounded shape.
        super.paintComponent(graphics)
    }
}
