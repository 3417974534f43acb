/*
 * A button that shows one fixed colour as a rounded square and runs the given callback on each
 * click. The default button painting is turned off, so only the custom fill and outline appear.
 */
package com.elnedex.filepulse.desktop

import java.awt.Color
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints

import javax.swing.JButton

internal class ColorSwatch(
    private val color: Color,
    action: () -> Unit,
) : JButton() {
    init {
        preferredSize = Dimension(26, 26)
        isContentAreaFilled = false
        isBorderPainted = false
        isFocusPainted = false
        cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
        addActionListener { action() }
    }

    override fun paintComponent(graphics: Graphics) {
        val g = graphics.create() as Graphics2D
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g.color = color
        // The fill is inset 2 px. The outline is 1 px smaller in width and height so its right and
        // bottom edges stay inside the component.
        g.fillRoundRect(2, 2, width - 4, height - 4, 8, 8)
        g.color = DesktopTheme.line
        g.drawRoundRect(2, 2, width - 5, height - 5, 8, 8)
        g.dispose()
    }
}
