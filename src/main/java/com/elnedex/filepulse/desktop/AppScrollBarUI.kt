/*
 * Paints Swing scroll bars as a thin rounded track with a rounded thumb and no arrow buttons.
 * BasicScrollBarUI calls configureScrollBarColors to fill the shared colour fields, and paintTrack
 * and paintThumb read them on every repaint. The thumb switches to the highlight colour while
 * isThumbRollover is set. The zero-size buttons leave the whole bar length to the track, and
 * getMinimumThumbSize keeps the thumb large enough to grab on long content.
 */
package com.elnedex.filepulse.desktop

import java.awt.Adjustable
import java.awt.Color
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Rectangle
import java.awt.RenderingHints

import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.plaf.basic.BasicScrollBarUI

internal class AppScrollBarUI : BasicScrollBarUI() {
    override fun configureScrollBarColors() {
        trackColor = DesktopTheme.background.copy(alpha = 0.34f)
        thumbColor = DesktopTheme.textSecondary.copy(alpha = 0.34f)
        thumbHighlightColor = DesktopTheme.textSecondary.copy(alpha = 0.52f)
        thumbDarkShadowColor = Color(0, 0, 0, 0)
        thumbLightShadowColor = Color(0, 0, 0, 0)
        scrollbar.background = DesktopTheme.panel
        scrollbar.foreground = thumbColor
        scrollbar.isOpaque = true
    }

    // Arrow buttons are hidden; the bar is a thin track with a rounded thumb.
    override fun createDecreaseButton(orientation: Int): JButton = invisibleButton()
    override fun createIncreaseButton(orientation: Int): JButton = invisibleButton()

    override fun paintTrack(graphics: Graphics, component: JComponent, bounds: Rectangle) {
        // Works on a copy of the graphics so the antialiasing hint and colour don't leak into
        // later painting, and disposes the copy at the end.
        val g = graphics.create() as Graphics2D
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g.color = DesktopTheme.panel
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height)
        g.color = trackColor
        if (scrollbar.orientation == Adjustable.VERTICAL) {
            val width = 4
            // The 4 px strip is centred across the bar and inset 2 px at each end, so a 12 px wide
            // bar starts it at x + 4. The length is clamped at zero for bars shorter than 4 px.
            g.fillRoundRect(bounds.x + (bounds.width - width) / 2, bounds.y + 2, width, (bounds.height - 4).coerceAtLeast(0), width, width)
        } else {
            val height = 4
            g.fillRoundRect(bounds.x + 2, bounds.y + (bounds.height - height) / 2, (bounds.width - 4).coerceAtLeast(0), height, height, height)
        }
        g.dispose()
    }

    override fun paintThumb(graphics: Graphics, component: JComponent, bounds: Rectangle) {
        // Nothing is drawn for a disabled bar or an empty thumb rectangle.
        if (!component.isEnabled || bounds.isEmpty) return
        val g = graphics.create() as Graphics2D
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g.color = if (isThumbRollover) thumbHighlightColor else thumbColor
        if (scrollbar.orientation == Adjustable.VERTICAL) {
            // The thumb is 7 px thick but at least 2 px thinner than the bar and never below 1, so
            // a 6 px bar gives 4 and a 12 px bar gives 7. An arc equal to the thickness makes the
            // ends fully round, and the length is kept at least 4.
            val width = 7.coerceAtMost((bounds.width - 2).coerceAtLeast(1))
            g.fillRoundRect(bounds.x + (bounds.width - width) / 2, bounds.y + 2, width, (bounds.height - 4).coerceAtLeast(4), width, width)
        } else {
            val height = 7.coerceAtMost((bounds.height - 2).coerceAtLeast(1))
            g.fillRoundRect(bounds.x + 2, bounds.y + (bounds.height - height) / 2, (bounds.width - 4).coerceAtLeast(4), height, height, height)
        }
        g.dispose()
    }

    /**
     * The thumb stays at least 34 px along the scroll direction and 10 px across it.
     */
    override fun getMinimumThumbSize(): Dimension =
        if (scrollbar.orientation == Adjustable.VERTICAL) Dimension(10, 34) else Dimension(34, 10)

    /**
     * The button is zero-sized in all three size hints so layout gives it no space, and it is not
     * focusable so keyboard traversal skips it.
     */
    private fun invisibleButton(): JButton = JButton().apply {
        preferredSize = Dimension(0, 0)
        minimumSize = Dimension(0, 0)
        maximumSize = Dimension(0, 0)
        isOpaque = false
        isContentAreaFilled = false
        isBorderPainted = false
        isFocusable = false
    }
}
