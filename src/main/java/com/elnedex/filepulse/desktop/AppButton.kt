/*
 * Custom-painted Swing button with the look-and-feel content fill turned off. It draws its own
 * rounded background: an accent gradient for PRIMARY, or a flat panel with an outline for
 * SECONDARY. JButton then paints the text on top.
 */
package com.elnedex.filepulse.desktop

import java.awt.AlphaComposite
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

open class AppButton(
    text: String,
    private val style: AppButtonStyle = AppButtonStyle.SECONDARY,
) : JButton(text) {

    init {
        foreground = if (style == AppButtonStyle.PRIMARY) Color.WHITE else DesktopTheme.textPrimary
        font = DesktopTheme.font(13f, Font.BOLD)
        border = EmptyBorder(11, 16, 11, 16)
        setContentAreaFilled(false)
        isFocusPainted = false
        isBorderPainted = false
        // Keeps the width the look-and-feel computed from text and border, and only fixes the
        // height at 42.
        preferredSize = Dimension(preferredSize.width, 42)
        cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
    }

    override fun paintComponent(graphics: Graphics) {
        val g = graphics.create() as Graphics2D
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        val alpha = if (isEnabled) 1f else 0.46f
        // The dimming composite is set on a copy, so it affects only the background, not the text
        // painted by super.
        g.composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha)
        if (style == AppButtonStyle.PRIMARY) {
            g.paint = GradientPaint(
                0f,
                0f,
                DesktopTheme.accentStart,
                width.toFloat(),
                height.toFloat(),
                DesktopTheme.accentEnd,
            )
        } else {
            g.color = if (model.isRollover) DesktopTheme.raised else DesktopTheme.panelLight
        }
        g.fillRoundRect(0, 0, width, height, 12, 12)
        if (style == AppButtonStyle.SECONDARY) {
            g.color = DesktopTheme.line
            // The outline is inset by one pixel so its right and bottom edges stay inside the
            // component.
            g.drawRoundRect(0, 0, width - 1, height - 1, 12, 12)
        }
        g.dispose()
        super.paintComponent(graphics)
    }
}
