/*
 * Draws a 20 by 18 outline folder icon. It uses the component's foreground colour, or the theme's
 * primary text colour when no component is given.
 */
package com.elnedex.filepulse.desktop

import java.awt.BasicStroke
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.geom.Path2D
import javax.swing.Icon

internal class FolderButtonIcon : Icon {
    override fun getIconWidth(): Int = 20

    override fun getIconHeight(): Int = 18

    override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
        // Draws on a copy of the Graphics, so the antialiasing, colour and stroke set here are
        // discarded by dispose and do not carry over to the caller.
        val graphics = g.create() as Graphics2D
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        graphics.color = c?.foreground ?: DesktopTheme.textPrimary
        graphics.stroke = BasicStroke(1.7f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND)
        val folder = Path2D.Float().apply {
            moveTo(x + 1f, y + 4f)
            lineTo(x + 7f, y + 4f)
            lineTo(x + 10f, y + 7f)
            lineTo(x + 19f, y + 7f)
            lineTo(x + 19f, y + 17f)
            lineTo(x + 1f, y + 17f)
            closePath()
        }
        graphics.draw(folder)
        graphics.dispose()
    }
}
