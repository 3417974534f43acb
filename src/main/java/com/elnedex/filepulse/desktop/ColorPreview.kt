/*
 * Shows a before-and-after colour comparison as two rounded halves, each with a label. The left
 * half always uses the colour given at construction. Setting selected repaints the right half
 * immediately, so a picker can push each new choice into it. The text colour of each label is
 * chosen from the brightness of its own half.
 */
package com.elnedex.filepulse.desktop

import java.awt.BasicStroke
import java.awt.Color
import java.awt.Dimension
import java.awt.Font
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints

import javax.swing.JComponent

internal class ColorPreview(
    private val initial: Color,
    selectedColor: Color,
    private val beforeLabel: String,
    private val afterLabel: String,
) : JComponent() {
    var selected: Color = selectedColor
        set(value) { field = value; repaint() }

    init {
        preferredSize = Dimension(174, 78)
        minimumSize = preferredSize
        maximumSize = preferredSize
    }

    override fun paintComponent(graphics: Graphics) {
        val g = graphics.create() as Graphics2D
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g.color = initial
        // Each half reaches 5 px past the centre and they overlap, so the seam is straight rather
        // than showing inner rounded corners. At width 174 the left half spans 0–92 and the right
        // half spans 82–174, painted on top.
        g.fillRoundRect(0, 0, width / 2 + 5, height, 14, 14)
        g.color = selected
        g.fillRoundRect(width / 2 - 5, 0, width / 2 + 5, height, 14, 14)
        g.color = DesktopTheme.line
        g.stroke = BasicStroke(1f)
        g.drawRoundRect(0, 0, width - 1, height - 1, 14, 14)
        g.font = DesktopTheme.font(11f, Font.BOLD)
        g.color = contrastColor(initial)
        g.drawString(beforeLabel, 12, height - 12)
        g.color = contrastColor(selected)
        // The after label is right-aligned by measuring it in the current font, which keeps it 12
        // px from the edge to mirror the before label.
        val afterWidth = g.fontMetrics.stringWidth(afterLabel)
        g.drawString(afterLabel, width - afterWidth - 12, height - 12)
        g.dispose()
    }

    // Dark text on light colours, white text on dark ones (perceived luminance).
    private fun contrastColor(color: Color): Color {
        // The weights sum to 1000, so luminance stays within 0–255. Pure red gives 76 and gets
        // white text, while yellow gives 225 and gets dark text.
        val luminance = (color.red * 299 + color.green * 587 + color.blue * 114) / 1000
        return if (luminance > 150) Color(0x111318) else Color.WHITE
    }
}
