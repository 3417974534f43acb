/*
 * Paints an animated glow of three soft, overlapping radial-gradient ellipses behind the panel's
 * children. A Swing timer asks for repaints while the panel is displayable. Each paint reads
 * ambientSettings once and derives a phase from elapsed time. Sine and cosine of that phase move
 * the ellipses, so the motion stays smooth even when timer ticks are missed. headerMode switches
 * to a flatter glow near the top edge.
 */
package com.elnedex.filepulse.desktop

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.MultipleGradientPaint
import java.awt.RadialGradientPaint
import java.awt.RenderingHints
import java.awt.geom.Ellipse2D
import java.awt.geom.Point2D
import javax.swing.JPanel
import javax.swing.Timer
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

internal class AmbientGradientPanel(
    initialSettings: DesktopAmbientSettings,
    private val headerMode: Boolean = false,
) : JPanel(BorderLayout()) {

    /**
     * Every assignment stores the normalized form and repaints at once, so paintComponent only
     * ever reads normalized settings.
     */
    var ambientSettings: DesktopAmbientSettings = initialSettings.normalized()
        set(value) {
            field = value.normalized()
            repaint()
        }

    private val animationStartedAt = System.nanoTime()
    /**
     * At 33 ms this requests roughly 30 frames per second; it only triggers repaint, while the
     * position comes from elapsed time rather than tick count.
     */
    private val animationTimer = Timer(33) { repaint() }

    init {
        isOpaque = false
    }

    override fun addNotify() {
        super.addNotify()
        // The guard keeps a re-added panel from restarting a running timer; removeNotify stops it
        // so a detached panel does no repaint work.
        if (!animationTimer.isRunning) {
            animationTimer.start()
        }
    }

    override fun removeNotify() {
        animationTimer.stop()
        super.removeNotify()
    }

    fun stopAnimation() {
        animationTimer.stop()
    }

    override fun paintComponent(graphics: Graphics) {
        super.paintComponent(graphics)

        val settings = ambientSettings
        if (!settings.enabled || width <= 0 || height <= 0) {
            return
        }

        // Working on a copy keeps the rendering hints from leaking into the children painted after
        // this.
        val g = graphics.create() as Graphics2D
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY)

        val elapsedSeconds = (System.nanoTime() - animationStartedAt) / 1_000_000_000.0
        // With speedPercent 100 one full cycle takes 16 seconds; 200 halves it to 8.
        val loopSeconds = 1_600.0 / settings.speedPercent
        val phase = (elapsedSeconds / loopSeconds) * Math.PI * 2.0
        val sizeScale = settings.sizePercent / 100.0

        val centerX = width * 0.56 + sin(phase) * width * 0.07
        val centerY = if (headerMode) {
            height * 0.14 + cos(phase * 2.0) * height * 0.018
        } else {
            height * 0.48 + cos(phase * 2.0) * height * 0.045
        }
        // Example in header mode, width 1000 and height 100 at size 100%: radiusX is min(360, 72)
        // = 72 and radiusY is 31.
        val radiusX = if (headerMode) {
            min(width * 0.36, height * 0.72) * sizeScale
        } else {
            min(width * 0.25, height * 1.48) * sizeScale
        }
        val radiusY = if (headerMode) {
            height * 0.31 * sizeScale
        } else {
            height * 0.88 * sizeScale
        }

        val mixedCore = mix(settings.primary, settings.secondary, 0.38f)

        drawSoftCore(g, centerX - radiusX * 0.32, centerY, radiusX, radiusY, settings.primary, 0.30f)
        drawSoftCore(g, centerX + radiusX * 0.31, centerY - radiusY * 0.10, radiusX, radiusY, mixedCore, 0.26f)
        drawSoftCore(
            g,
            centerX + sin(phase * 1.7) * radiusX * 0.16,
            centerY + radiusY * 0.24,
            radiusX * 0.92,
            radiusY * 0.86,
            settings.secondary,
            0.25f,
        )

        g.dispose()
    }

    private fun drawSoftCore(
        graphics: Graphics2D,
        centerX: Double,
        centerY: Double,
        radiusX: Double,
        radiusY: Double,
        color: Color,
        opacity: Float,
    ) {
        val g = graphics.create() as Graphics2D
        g.translate(centerX, centerY)
        // Scaling the unit circle into the ellipse lets one radius-1 gradient fit any aspect
        // ratio; the floor of 1.0 keeps a tiny radius from collapsing the transform.
        g.scale(radiusX.coerceAtLeast(1.0), radiusY.coerceAtLeast(1.0))
        g.paint = RadialGradientPaint(
            Point2D.Float(0f, 0f),
            1f,
            floatArrayOf(0f, 0.48f, 1f),
            arrayOf(
                color.copy(opacity),
                color.copy(opacity * 0.42f),
                color.copy(0f),
            ),
            MultipleGradientPaint.CycleMethod.NO_CYCLE,
        )
        g.fill(Ellipse2D.Double(-1.0, -1.0, 2.0, 2.0))
        g.dispose()
    }

    private fun mix(first: Color, second: Color, amount: Float): Color {
        // Each channel is blended linearly; at 0.38, red 0 and 200 give 76. The result is opaque,
        // since the three-argument Color constructor sets full alpha.
        val mixAmount = amount.coerceIn(0f, 1f)
        return Color(
            (first.red + (second.red - first.red) * mixAmount).roundToInt(),
            (first.green + (second.green - first.green) * mixAmount).roundToInt(),
            (first.blue + (second.blue - first.blue) * mixAmount).roundToInt(),
        )
    }
}
