/*
 * Draws a fixed 48 by 28 on/off switch on a JToggleButton, so selection, clicks and keyboard
 * handling come from the standard button model and only painting is custom. Each repaint reads
 * isSelected and the rollover flag to choose the pill colour and the knob position.
 */
package com.elnedex.filepulse.desktop

import java.awt.Color
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints

import javax.swing.JToggleButton

internal class AppToggleSwitch(selected: Boolean = false) : JToggleButton() {
    init {
        isSelected = selected
        isOpaque = false
        isContentAreaFilled = false
        isBorderPainted = false
        isFocusPainted = false
        preferredSize = Dimension(48, 28)
        minimumSize = preferredSize
        maximumSize = preferredSize
        cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
        accessibleContext?.accessibleName = "Toggle"
    }

    override fun paintComponent(graphics: Graphics) {
        val g = graphics.create() as Graphics2D
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g.color = when {
            isSelected -> DesktopTheme.accentEnd
            model.isRollover -> DesktopTheme.textSecondary.copy(alpha = 0.42f)
            else -> DesktopTheme.raised
        }
        // The pill is inset 1 px top and bottom, and its arc equals its height, which gives it
        // fully round ends. The outline is added only in the off state.
        g.fillRoundRect(0, 1, width, height - 2, height - 2, height - 2)
        if (!isSelected) {
            g.color = DesktopTheme.line
            g.drawRoundRect(0, 1, width - 1, height - 3, height - 2, height - 2)
        }

        // Round knob, moved to the right edge when switched on.
        val thumb = height - 8
        // The knob diameter is the height minus 8, with a 4 px margin. At 48×28 it is 20 px,
        // placed at x = 4 when off and x = 48 − 20 − 4 = 24 when on.
        val thumbX = if (isSelected) width - thumb - 4 else 4
        g.color = Color.WHITE
        g.fillOval(thumbX, 4, thumb, thumb)
        g.dispose()
    }
}
