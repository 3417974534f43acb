/*
 * A sidebar navigation button that paints its own highlight and a small stroked icon chosen by its
 * destination string. paintComponent reads selectedNav and the rollover state to pick the
 * background, text and icon colours. JButton draws the text after a 44-pixel left inset, which
 * leaves room for the icon centred at x = 25. An unknown destination gets the help icon.
 */
package com.elnedex.filepulse.desktop

import java.awt.BasicStroke
import java.awt.Component
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Font
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.geom.Path2D
import javax.swing.JButton
import javax.swing.SwingConstants
import javax.swing.border.EmptyBorder
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

class NavButton(
    text: String,
    val destination: String,
) : JButton(text) {
    /**
     * This is kept separate from JButton's own selected state. The setter repaints so the change
     * shows at once.
     */
    var selectedNav: Boolean = false
        set(value) {
            field = value
            repaint()
        }

    init {
        horizontalAlignment = SwingConstants.LEFT
        foreground = DesktopTheme.textSecondary
        font = DesktopTheme.font(14f, Font.PLAIN)
        // The 44-pixel left inset keeps the label clear of the icons, which span about x = 17 to
        // 33.
        border = EmptyBorder(11, 44, 11, 16)
        isContentAreaFilled = false
        isFocusPainted = false
        alignmentX = Component.LEFT_ALIGNMENT
        preferredSize = Dimension(198, 46)
        minimumSize = Dimension(198, 46)
        // The height is pinned at 46 while the maximum width is unbounded, so a container can
        // stretch the button sideways only.
        maximumSize = Dimension(Int.MAX_VALUE, 46)
        cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
    }

    override fun paintComponent(graphics: Graphics) {
        if (selectedNav || model.isRollover) {
            val g = graphics.create() as Graphics2D
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
            g.color = if (selectedNav) DesktopTheme.accentEnd.copy(0.19f) else DesktopTheme.panelLight
            // The highlight is inset 4 pixels at the sides and 2 at the top and bottom, so at 198
            // by 46 it covers 190 by 42.
            g.fillRoundRect(4, 2, width - 8, height - 4, 11, 11)
            g.dispose()
        }
        // The foreground is set before super.paintComponent so the label is drawn in the colour
        // that matches the current selection.
        foreground = if (selectedNav) DesktopTheme.textPrimary else DesktopTheme.textSecondary
        super.paintComponent(graphics)
        // A fresh graphics copy keeps the stroke and antialiasing changes out of the caller's
        // context.
        val g = graphics.create() as Graphics2D
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g.color = if (selectedNav) DesktopTheme.accentEnd else DesktopTheme.textSecondary
        g.stroke = BasicStroke(1.8f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND)
        val x = 25
        val y = height / 2
        when (destination) {
            "dashboard" -> drawHome(g, x, y)
            "transfers" -> drawTransfers(g, x, y)
            "activity" -> drawClock(g, x, y)
            "devices" -> drawMonitor(g, x, y)
            "settings" -> drawSettings(g, x, y)
            else -> drawHelp(g, x, y)
        }
        g.dispose()
    }

    /**
     * Draws a roof from (x-8, y) through (x, y-7) to (x+8, y), then an open-topped box 12 wide
     * from y-1 to y+7.
     */
    private fun drawHome(g: Graphics2D, x: Int, y: Int) {
        val p = Path2D.Float()
        p.moveTo((x - 8).toDouble(), y.toDouble())
        p.lineTo(x.toDouble(), (y - 7).toDouble())
        p.lineTo((x + 8).toDouble(), y.toDouble())
        p.moveTo((x - 6).toDouble(), (y - 1).toDouble())
        p.lineTo((x - 6).toDouble(), (y + 7).toDouble())
        p.lineTo((x + 6).toDouble(), (y + 7).toDouble())
        p.lineTo((x + 6).toDouble(), (y - 1).toDouble())
        g.draw(p)
    }

    /**
     * The upper arrow points right along y-5 and the lower one points left along y+5.
     */
    private fun drawTransfers(g: Graphics2D, x: Int, y: Int) {
        g.drawLine(x - 8, y - 5, x + 7, y - 5)
        g.drawLine(x + 3, y - 9, x + 7, y - 5)
        g.drawLine(x + 3, y - 1, x + 7, y - 5)
        g.drawLine(x + 8, y + 5, x - 7, y + 5)
        g.drawLine(x - 3, y + 1, x - 7, y + 5)
        g.drawLine(x - 3, y + 9, x - 7, y + 5)
    }

    private fun drawClock(g: Graphics2D, x: Int, y: Int) {
        g.drawOval(x - 8, y - 8, 16, 16)
        g.drawLine(x, y, x, y - 5)
        g.drawLine(x, y, x + 4, y + 2)
    }

    private fun drawMonitor(g: Graphics2D, x: Int, y: Int) {
        g.drawRoundRect(x - 8, y - 7, 16, 11, 3, 3)
        g.drawLine(x, y + 4, x, y + 7)
        g.drawLine(x - 4, y + 7, x + 4, y + 7)
    }

    private fun drawSettings(g: Graphics2D, x: Int, y: Int) {
        val p = Path2D.Float()
        // Walks 24 vertices at 15-degree steps, starting at the top because -PI/2 points up in
        // screen coordinates. The radius is 7.0 only when index % 3 == 1, so the outline dips
        // inward 8 times to form teeth. Index 0 lands at (x, y-8.5).
        repeat(24) { index ->
            val angle = -PI / 2.0 + index * PI / 12.0
            val radius = if (index % 3 == 0) 8.5 else if (index % 3 == 1) 7.0 else 8.5
            val px = x + cos(angle) * radius
            val py = y + sin(angle) * radius
            if (index == 0) p.moveTo(px, py) else p.lineTo(px, py)
        }
        p.closePath()
        g.draw(p)
        g.drawOval(x - 3, y - 3, 6, 6)
    }

    private fun drawHelp(g: Graphics2D, x: Int, y: Int) {
        g.drawOval(x - 8, y - 8, 16, 16)
        val p = Path2D.Float()
        // Two cubic curves trace the hook of a question mark ending at (x, y+2), and the filled
        // oval below forms its dot.
        p.moveTo((x - 2).toDouble(), (y - 3).toDouble())
        p.curveTo((x - 1).toDouble(), (y - 6).toDouble(), (x + 4).toDouble(), (y - 5).toDouble(), (x + 3).toDouble(), (y - 2).toDouble())
        p.curveTo((x + 2).toDouble(), y.toDouble(), x.toDouble(), y.toDouble(), x.toDouble(), (y + 2).toDouble())
        g.draw(p)
        g.fillOval(x - 1, y + 5, 2, 2)
    }
}
