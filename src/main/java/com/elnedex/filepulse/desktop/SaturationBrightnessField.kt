/*
 * Provides a colour-picker square: hue comes from a supplier, saturation runs along x and
 * brightness runs along y. The field stores no colour of its own. It reads the current values
 * through the three lambdas on each paint, and reports clicks and drags through `onChanged`. The
 * owner must store the new values and repaint for the marker to move.
 */
package com.elnedex.filepulse.desktop

import java.awt.BasicStroke
import java.awt.Color
import java.awt.Cursor
import java.awt.Dimension
import java.awt.GradientPaint
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Point
import java.awt.RenderingHints
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

import javax.swing.JComponent

import kotlin.math.roundToInt

internal class SaturationBrightnessField(
    private val hue: () -> Float,
    private val saturation: () -> Float,
    private val brightness: () -> Float,
    private val onChanged: (Float, Float) -> Unit
) : JComponent() {
    init {
        preferredSize = Dimension(386, 300)
        minimumSize = Dimension(260, 220)
        cursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR)
        val mouse = object : MouseAdapter() {
            override fun mousePressed(e: MouseEvent) = update(e.point)
            override fun mouseDragged(e: MouseEvent) = update(e.point)
        }
        addMouseListener(mouse)
        addMouseMotionListener(mouse)
    }

    // Saturation grows to the right, brightness grows upwards.
    private fun update(point: Point) {
        // For example, a click at x = 193 on a field 386 px wide gives saturation 0.5. Coercing
        // the width to at least 1 avoids dividing by zero before layout.
        val sat = (point.x.toFloat() / width.coerceAtLeast(1)).coerceIn(0f, 1f)
        // A click at y = 75 on a field 300 px tall gives brightness 0.75. Drags outside the field
        // clamp to the edges.
        val bright = (1f - point.y.toFloat() / height.coerceAtLeast(1)).coerceIn(0f, 1f)
        onChanged(sat, bright)
    }

    override fun paintComponent(graphics: Graphics) {
        val g = graphics.create() as Graphics2D
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g.color = Color.getHSBColor(hue(), 1f, 1f)
        g.fillRoundRect(0, 0, width, height, 14, 14)

        // A white-to-clear overlay from left to right desaturates the pure hue towards the left
        // edge.
        g.paint = GradientPaint(0f, 0f, Color.WHITE, width.toFloat(), 0f, Color(255, 255, 255, 0))
        g.fillRoundRect(0, 0, width, height, 14, 14)
        // A clear-to-black overlay from top to bottom darkens it towards the bottom. Painting the
        // two overlays in this order gives the usual HSB square.
        g.paint = GradientPaint(0f, 0f, Color(0, 0, 0, 0), 0f, height.toFloat(), Color.BLACK)
        g.fillRoundRect(0, 0, width, height, 14, 14)

        // This maps the values back to pixels, the inverse of `update`. Saturation 0.5 on a 386 px
        // field places the marker at x = 193.
        val x = (saturation() * width).roundToInt().coerceIn(0, width)
        val y = ((1f - brightness()) * height).roundToInt().coerceIn(0, height)
        // A wide dark ring is drawn under a thin white one, so the marker stays visible on both
        // light and dark areas.
        g.color = Color.BLACK.copy(0.55f)
        g.stroke = BasicStroke(4f)
        g.drawOval(x - 8, y - 8, 16, 16)
        g.color = Color.WHITE
        g.stroke = BasicStroke(2f)
        g.drawOval(x - 8, y - 8, 16, 16)

        g.color = DesktopTheme.line
        g.stroke = BasicStroke(1f)
        g.drawRoundRect(0, 0, width - 1, height - 1, 14, 14)
        g.dispose()
    }
}
