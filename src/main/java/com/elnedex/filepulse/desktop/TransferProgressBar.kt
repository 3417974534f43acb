/*
 * Draws a thin rounded progress track with a gradient fill on a 0–1000 scale. A Swing timer
 * advances a shared offset, and paintComponent reads that offset to slide a fixed-width segment
 * along the track while the bar is indeterminate. In determinate mode the fill grows from the left
 * edge in proportion to value. addNotify and removeNotify start and stop the timer as the bar
 * enters or leaves a window.
 */
package com.elnedex.filepulse.desktop

import java.awt.Dimension
import java.awt.GradientPaint
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import javax.swing.JProgressBar
import javax.swing.Timer
import kotlin.math.roundToInt

/**
 * Rounded, gradient progress bar with smooth indeterminate motion and clean symmetric padding.
 */
internal class TransferProgressBar : JProgressBar(0, 1000) {
    private var animationOffset = 0
    private val animation = Timer(28) {
        // The offset steps through 0, 5, …, 135 and then wraps, so one sweep takes 28 ticks, about
        // 0.8 s at 28 ms per tick.
        animationOffset = (animationOffset + 5) % 140
        // The timer runs while the bar is in a window; repainting only when indeterminate and
        // visible keeps idle bars from redrawing.
        if (isIndeterminate && isShowing) repaint()
    }

    init {
        isOpaque = false
        border = null
        isStringPainted = false
        preferredSize = Dimension(320, 9)
        minimumSize = Dimension(80, 9)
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
        // Painting uses a copy so the antialiasing hint and gradient paint don't leak into the
        // caller's Graphics, and the copy is disposed at the end.
        val g = graphics.create() as Graphics2D
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)

        val trackHeight = 7
        // Centres the 7 px track vertically, and an arc equal to the track height gives fully
        // rounded ends.
        val top = (height - trackHeight) / 2
        val arc = trackHeight

        g.color = DesktopTheme.line.copy(0.72f)
        g.fillRoundRect(0, top, width, trackHeight, arc, arc)

        // The indeterminate segment is 28% of the width but never narrower than the track height.
        // The determinate fill is width × (value − minimum) / range, so 500 of 0–1000 on 200 px
        // gives 100 px, and the range floor of 1 avoids dividing by zero.
        val fillWidth = if (isIndeterminate) {
            (width * 0.28f).roundToInt().coerceAtLeast(trackHeight)
        } else {
            (width.toDouble() * (value - minimum) / (maximum - minimum).coerceAtLeast(1)).roundToInt()
        }
        if (fillWidth > 0) {
            // Maps the offset onto width + fillWidth so the segment starts fully off the left edge
            // and leaves on the right: with width 200, fill 56 and offset 70, left is 128 − 56 =
            // 72.
            val left = if (isIndeterminate) {
                ((animationOffset / 140.0f) * (width + fillWidth)).roundToInt() - fillWidth
            } else 0
            val paintWidth = if (isIndeterminate) fillWidth else fillWidth.coerceAtMost(width)
            // The gradient is anchored to the filled span, so its full colour range stretches
            // across the fill rather than the whole track.
            g.paint = GradientPaint(
                left.toFloat(), 0f, DesktopTheme.accentStart,
                (left + paintWidth).toFloat(), 0f, DesktopTheme.accentEnd
            )
            g.fillRoundRect(left, top, paintWidth, trackHeight, arc, arc)
        }
        g.dispose()
    }
}
