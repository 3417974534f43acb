/*
 * A vertical hue picker that paints a red-to-red rainbow gradient and a marker line at the value
 * read from hue. Clicks and drags are reported through onChanged as a hue fraction. The strip
 * never stores the hue itself, so the marker moves only when the owner changes the value behind
 * hue and the strip is repainted.
 */
package com.elnedex.filepulse.desktop

import java.awt.BasicStroke
import java.awt.Color
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.LinearGradientPaint
import java.awt.RenderingHints
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.geom.Point2D
import javax.swing.JComponent
import kotlin.math.roundToInt

internal class HueStrip(
    private val hue: () -> Float,
    private val onChanged: (Float) -> Unit,
) : JComponent() {
    init {
        preferredSize = Dimension(30, 300)
        minimumSize = preferredSize
        cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
        val mouse = object : MouseAdapter() {
            override fun mousePressed(event: MouseEvent) = update(event.y)
            override fun mouseDragged(event: MouseEvent) = update(event.y)
        }
        addMouseListener(mouse)
        addMouseMotionListener(mouse)
    }

    /**
     * Maps y to a fraction of the height: y 150 on a 300-pixel strip gives 0.5. Drags above or
     * below the strip clamp to 0 or 1, and coerceAtLeast(1) avoids dividing by a zero height.
     */
    private fun update(y: Int) = onChanged((y.toFloat() / height.coerceAtLeast(1)).coerceIn(0f, 1f))

    override fun paintComponent(g: Graphics) {
        val graphics = g.create() as Graphics2D
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        graphics.paint = LinearGradientPaint(
            Point2D.Float(0f, 0f),
            Point2D.Float(0f, height.toFloat()),
            floatArrayOf(0f, 0.167f, 0.333f, 0.5f, 0.667f, 0.833f, 1f),
            arrayOf(Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED),
        )
        graphics.fillRoundRect(0, 0, width, height, 12, 12)
        // Clamped to 1..height-2 so the marker stays inside the strip at hue 0 or 1.
        val y = (hue() * height).roundToInt().coerceIn(1, height - 2)
        graphics.color = Color.BLACK.copy(0.6f)
        graphics.stroke = BasicStroke(5f)
        graphics.drawLine(-1, y, width + 1, y)
        graphics.color = Color.WHITE
        graphics.stroke = BasicStroke(2f)
        graphics.drawLine(0, y, width, y)
        graphics.dispose()
    }
}
