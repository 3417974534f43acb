/*
 * A Swing text field that, while its text is empty, draws placeholder text over the normal
 * rendering in the theme's secondary colour, a little stronger when focused.
 */
package com.elnedex.filepulse.desktop

import java.awt.Graphics
import java.awt.Graphics2D
import javax.swing.JTextField

class PlaceholderTextField(private val placeholder: String) : JTextField() {

    override fun paintComponent(graphics: Graphics) {
        super.paintComponent(graphics)
        if (text.isNotEmpty()) {
            return
        }

        // A copy of the graphics context keeps the font and colour changes away from the caller
        // and is disposed afterwards.
        val localGraphics = graphics.create() as Graphics2D
        localGraphics.font = font
        localGraphics.color = DesktopTheme.textSecondary.copy(alpha = if (hasFocus()) 0.72f else 0.58f)
        // Centres one line vertically: height 30, line height 16 and ascent 12 give baseline 19.
        val baseline = (height - localGraphics.fontMetrics.height) / 2 + localGraphics.fontMetrics.ascent
        localGraphics.drawString(placeholder, insets.left + 2, baseline)
        localGraphics.dispose()
    }
}
