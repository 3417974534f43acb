/*
 * Draws a tab-style button that shows its own selection state. When selected it gets an accent
 * gradient, and when hovered it gets a raised fill. Otherwise nothing is painted behind the label.
 * The button paints its own background, then hands off to `JButton` to draw the text in a colour
 * that matches the state.
 */
package com.elnedex.filepulse.desktop

import java.awt.Color
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Font
import java.awt.GradientPaint
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints

import javax.swing.JButton
import javax.swing.border.EmptyBorder

class SegmentedTabButton(text: String) : JButton(text) {
    /**
     * The setter repaints, so toggling selection updates the look at once.
     */
    var selectedTab: Boolean = false
        set(value) {
            field = value
            repaint()
        }

    init {
        foreground = DesktopTheme.textSecondary
        font = DesktopTheme.font(14f, Font.BOLD)
        border = EmptyBorder(10, 22, 10, 22)
        // Turning off the look-and-feel fill and border lets `paintComponent` supply the whole
        // background.
        isContentAreaFilled = false
        isBorderPainted = false
        isFocusPainted = false
        preferredSize = Dimension(170, 44)
        cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
    }

    override fun paintComponent(graphics: Graphics) {
        val g = graphics.create() as Graphics2D
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        if (selectedTab) {
            g.paint = GradientPaint(0f, 0f, DesktopTheme.accentStart, width.toFloat(), height.toFloat(), DesktopTheme.accentEnd)
            // The fill is inset 2 px on every side, which leaves a gap between neighbouring tabs.
            g.fillRoundRect(2, 2, width - 4, height - 4, 12, 12)
        } else if (model.isRollover) {
            g.color = DesktopTheme.raised
            g.fillRoundRect(2, 2, width - 4, height - 4, 12, 12)
        }
        g.dispose()
        // The foreground is reassigned on every paint, so the label turns white only while the tab
        // is selected.
        foreground = if (selectedTab) Color.WHITE else DesktopTheme.textSecondary
        super.paintComponent(graphics)
    }
}
