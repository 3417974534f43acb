/*
 * Draws an animated radar dial. A Swing timer advances one shared sweep angle and asks for a
 * repaint, and the paint method redraws the whole dial from that angle. The trailing sector, the
 * beam and the blip pulses all come from that one value, so they stay in step.
 */
package com.elnedex.filepulse.desktop

import java.awt.AlphaComposite
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Dimension
import java.awt.GradientPaint
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RadialGradientPaint
import java.awt.RenderingHints
import java.awt.geom.Arc2D
import java.awt.geom.Ellipse2D
import java.awt.geom.Point2D
import javax.swing.JComponent
import javax.swing.Timer
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

internal class LocalNetworkRadar : JComponent() {
    /**
     * Degrees in [0, 360). The timer writes it and paintComponent reads it, both on the Swing
     * event thread.
     */
    private var angle = 0.0
    /**
     * Every 32 ms the angle grows by 2.2 degrees, so one full turn takes about 164 ticks, roughly
     * 5.2 seconds. Repaint is skipped while the component is off screen, but the angle keeps
     * moving until the component leaves its window, and starts again when it is added back.
     */
    private val animation = Timer(32) {
        angle = (angle + 2.2) % 360.0
        if (isShowing) repaint()
    }

    init {
        preferredSize = Dimension(156, 156)
        minimumSize = preferredSize
        maximumSize = preferredSize
        isOpaque = false
        animation.start()
    }

    override fun addNotify() {
        super.addNotify()
        animation.start()
    }

    override fun removeNotify() {
        animation.stop()
        super.removeNotify()
    }

    override fun paintComponent(graphics: Graphics) {
        // Draws on a copy so the paints, strokes and composites set below do not carry over to the
        // caller's Graphics.
        val g = graphics.create() as Graphics2D
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY)
        // Leaves a 6-pixel inset on each side. At 156×156 this gives diameter 144, radius 72 and a
        // top-left corner at (6, 6).
        val diameter = min(width, height) - 12.0
        val x = (width - diameter) / 2.0
        val y = (height - diameter) / 2.0
        val cx = width / 2.0
        val cy = height / 2.0
        val radius = diameter / 2.0

        g.paint = RadialGradientPaint(
            Point2D.Float(cx.toFloat(), cy.toFloat()),
            radius.toFloat(),
            floatArrayOf(0f, 0.58f, 1f),
            arrayOf(DesktopTheme.accentEnd.copy(0.16f), DesktopTheme.accentStart.copy(0.07f), Color(0, 0, 0, 0))
        )
        g.fill(Ellipse2D.Double(x, y, diameter, diameter))

        // Faded sector trailing the sweep beam
        g.color = DesktopTheme.accentEnd.copy(0.13f)
        // Arc2D angles run counterclockwise, so this 34-degree arc ends exactly at the beam and
        // lies behind it.
        g.fill(Arc2D.Double(x, y, diameter, diameter, angle - 34.0, 34.0, Arc2D.PIE))

        g.stroke = BasicStroke(1.15f)
        g.color = DesktopTheme.accentEnd.copy(0.25f)
        listOf(0.34, 0.66, 1.0).forEach { scale ->
            val size = diameter * scale
            g.draw(Ellipse2D.Double(cx - size / 2, cy - size / 2, size, size))
        }
        g.color = DesktopTheme.accentEnd.copy(0.12f)
        g.drawLine(x.roundToInt(), cy.roundToInt(), (x + diameter).roundToInt(), cy.roundToInt())
        g.drawLine(cx.roundToInt(), y.roundToInt(), cx.roundToInt(), (y + diameter).roundToInt())

        // Negating the angle cancels out the downward y axis, so the beam turns counterclockwise
        // like the arc. At angle 90 the tip sits at (cx, cy - radius).
        val radians = Math.toRadians(-angle)
        val sweepX = cx + cos(radians) * radius
        val sweepY = cy + sin(radians) * radius
        g.paint = GradientPaint(
            cx.toFloat(), cy.toFloat(), DesktopTheme.accentStart.copy(0.35f),
            sweepX.toFloat(), sweepY.toFloat(), DesktopTheme.accentEnd.copy(0.92f)
        )
        g.stroke = BasicStroke(2.2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND)
        g.drawLine(cx.roundToInt(), cy.roundToInt(), sweepX.roundToInt(), sweepY.roundToInt())

        // Each triple holds x and y offsets in units of the radius, plus a pulse phase in radians.
        // For example, (-0.42, -0.20) at radius 72 lands 30.24 px left of centre and 14.4 px above
        // it.
        val blips = arrayOf(
            Triple(-0.42, -0.20, 0.0),
            Triple(0.31, -0.43, 1.7),
            Triple(0.46, 0.25, 3.2)
        )
        blips.forEach { (dx, dy, phase) ->
            val pulse = (sin(Math.toRadians(angle * 2.0) + phase) + 1.0) / 2.0
            val px = cx + dx * radius
            val py = cy + dy * radius
            val halo = 8.0 + pulse * 5.0
            g.composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (0.10 + pulse * 0.12).toFloat())
            g.color = DesktopTheme.success
            g.fill(Ellipse2D.Double(px - halo / 2, py - halo / 2, halo, halo))
            // Restores full opacity so the solid dot is not drawn with the halo's alpha.
            g.composite = AlphaComposite.SrcOver
            g.color = DesktopTheme.success
            g.fill(Ellipse2D.Double(px - 2.7, py - 2.7, 5.4, 5.4))
        }

        g.color = DesktopTheme.accentEnd
        g.fill(Ellipse2D.Double(cx - 4.0, cy - 4.0, 8.0, 8.0))
        g.color = Color.WHITE.copy(0.88f)
        g.fill(Ellipse2D.Double(cx - 1.7, cy - 1.7, 3.4, 3.4))
        g.dispose()
    }
}
