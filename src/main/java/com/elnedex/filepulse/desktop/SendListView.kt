/*
 * A JList of the paths queued for sending. While the model is empty, it also paints an
 * illustration with the window's drop-zone text and a hint centred beneath it.
 */
package com.elnedex.filepulse.desktop

import java.awt.Font
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.nio.file.Path
import javax.swing.DefaultListModel
import javax.swing.JList

internal open class SendListView(
    private val window: FilePulseDesktopWindow,
    model: DefaultListModel<Path>,
) : JList<Path>(model) {
    override fun paintComponent(graphics: Graphics) {
        super.paintComponent(graphics)
        // The placeholder is drawn only for an empty model. A non-empty list gets the normal JList
        // painting alone.
        if (model.size != 0) {
            return
        }
        // Drawing goes on a copy of the Graphics, so font, colour and antialiasing changes don't
        // leak into later painting. The copy is disposed at the end.
        val g = graphics.create() as Graphics2D
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        val iconSize = 190
        // The icon is centred vertically, then lifted 28px, but never above y=12. For example, a
        // height of 300 gives (300-190)/2-28 = 27.
        val top = ((height - iconSize) / 2 - 28).coerceAtLeast(12)
        val icon = DesktopTheme.illustrationIcon("state_files", iconSize)
        icon?.image?.let { g.drawImage(it, (width - iconSize) / 2, top, this) }
        g.font = DesktopTheme.font(15f, Font.BOLD)
        g.color = DesktopTheme.textPrimary
        drawCenteredText(g, window.copy.dropzone, top + iconSize - 4)
        g.font = DesktopTheme.font(12f)
        g.color = DesktopTheme.textSecondary
        drawCenteredText(g, window.copy.selectFilesHint, top + iconSize + 18)
        g.dispose()
    }

    private fun drawCenteredText(
        graphics: Graphics2D,
        text: String,
        baseline: Int,
    ) {
        val width = graphics.fontMetrics.stringWidth(text)
        // The left edge is clamped to 8px, so text wider than the list starts near the left
        // instead of at a negative x.
        graphics.drawString(text, ((getWidth() - width) / 2).coerceAtLeast(8), baseline)
    }

}
