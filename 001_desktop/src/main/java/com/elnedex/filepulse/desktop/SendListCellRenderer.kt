package com.elnedex.filepulse.desktop

import java.awt.Component
import java.nio.file.Path
import javax.swing.DefaultListCellRenderer
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.border.EmptyBorder

internal class SendListCellRenderer : DefaultListCellRenderer() {
    override fun getListCellRendererComponent(
        list: JList<*>?,
        value: Any?,
        index: Int,
        selected: Boolean,
        focused: Boolean
    ): Component {
        // The base renderer supplies selection colours; only text, font and border are replaced.
        val label = super.getListCellRendererComponent(list, value, index, selected, focused) as JLabel
        val path = value as Path
        // A root path has no parent, so the path itself is shown in that place.
        val parent = path.parent ?: path
        label.text = "  ${path.fileName}     $parent"
        label.font = DesktopTheme.font(13f)
        label.border = EmptyBorder(0, 8, 0, 8)
        return label
    }
}
