/*
 * Paints a text-only tab button whose look follows a selectedTab flag. A selected tab gets the
 * primary text colour and a gradient underline, while an unselected one gets the secondary colour
 * plus a rounded highlight on hover. Setting the flag repaints the button at once, and all custom
 * drawing happens in paintComponent around the standard button painting.
 */
package com.elnedex.filepulse.desktop

import java.awt.Cursor
import java.awt.Dimension
import java.awt.Font
import java.awt.GradientPaint
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import javax.swing.JButton
import javax.swing.border.EmptyBorder

/** A refined tab button with a gradient underline for the selected state. */
class TransferTabButton(text: String) : JButton(text) {
    var selectedTab: Boolean = false
        set(value) {
            field = value
            repaint()
        }

    init {
        foreground = DesktopTheme.textSecondary
        font = DesktopTheme.font(14f, Font.BOLD)
        border = EmptyBorder(10, 18, 12, 18)
        // The button's own background and border are turned off, so only the custom shapes and the
        // label are drawn.
        isContentAreaFilled = false
        isBorderPainted = false
        isFocusPainted = false
        preferredSize = Dimension(124, 44)
        cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
    }

    override fun paintComponent(graphics: Graphics) {
        // The colour is chosen at paint time, so the text always matches selectedTab whenever the
        // button is drawn.
        foreground = if (selectedTab) DesktopTheme.textPrimary else DesktopTheme.textSecondary
        if (model.isRollover && !selectedTab) {
            val g = graphics.create() as Graphics2D
            g.color = DesktopTheme.panelLight
            // The hover fill is drawn before super so the label sits on top of it; it leaves a 2
            // px margin, with 1 px more at the bottom.
            g.fillRoundRect(2, 2, width - 4, height - 5, 10, 10)
            g.dispose()
        }
        super.paintComponent(graphics)
        if (selectedTab) {
            val g = graphics.create() as Graphics2D
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
            g.paint = GradientPaint(0f, 0f, DesktopTheme.accentStart, width.toFloat(), 0f, DesktopTheme.accentEnd)
            // The underline is 3 px high, starts 4 px above the bottom and is inset 12 px on each
            // side, so a 124 px tab gets a 100 px bar.
            g.fillRoundRect(12, height - 4, width - 24, 3, 3, 3)
            g.dispose()
        }
    }
}
