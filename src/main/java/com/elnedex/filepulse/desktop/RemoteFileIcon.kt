/*
 * Draws a small outline icon for a remote listing, either a folder or a page with a folded corner.
 * The shape is chosen once by the constructor flag. Every stroke is placed at a fixed offset from
 * the component's centre, so the glyph stays centred whatever size the layout gives it.
 */
package com.elnedex.filepulse.desktop

import java.awt.BasicStroke
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.geom.Path2D

import javax.swing.JComponent

class RemoteFileIcon(private val directory: Boolean) : JComponent() {
    init {
        // 34 px leaves room for the widest shape, 22 px across, plus the rounded stroke.
        preferredSize = Dimension(34, 34)
        minimumSize = preferredSize
        isOpaque = false
    }

    override fun paintComponent(graphics: Graphics) {
        // It draws on a copy of the Graphics, so the hint, color and stroke set here never reach
        // the caller's context.
        val g = (graphics.create() as Graphics2D).apply {
            setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
            color = DesktopTheme.accentEnd
            stroke = BasicStroke(1.7f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND)
        }

        val centerX = width / 2
        val centerY = height / 2
        if (directory) {
            val folder = Path2D.Float().apply {
                // The outline rises from the tab on the left to the taller body, spanning 22×16 px
                // around the centre.
                moveTo(centerX - 11f, centerY - 7f)
                lineTo(centerX - 3f, centerY - 7f)
                lineTo(centerX + 1f, centerY - 3f)
                lineTo(centerX + 11f, centerY - 3f)
                lineTo(centerX + 11f, centerY + 9f)
                lineTo(centerX - 11f, centerY + 9f)
                closePath()
            }
            g.draw(folder)
        } else {
            val page = Path2D.Float().apply {
                // The page is 16×22 px, with its top-right corner cut 5 px diagonally for the
                // fold.
                moveTo(centerX - 8f, centerY - 11f)
                lineTo(centerX + 3f, centerY - 11f)
                lineTo(centerX + 8f, centerY - 6f)
                lineTo(centerX + 8f, centerY + 11f)
                lineTo(centerX - 8f, centerY + 11f)
                closePath()
            }
            g.draw(page)
            // These two lines close the fold into a small triangle that meets the diagonal edge.
            g.drawLine(centerX + 3, centerY - 11, centerX + 3, centerY - 6)
            g.drawLine(centerX + 3, centerY - 6, centerX + 8, centerY - 6)
            // Two short horizontal strokes stand for lines of text on the page.
            g.drawLine(centerX - 4, centerY, centerX + 4, centerY)
            g.drawLine(centerX - 4, centerY + 5, centerX + 4, centerY + 5)
        }
        g.dispose()
    }
}
