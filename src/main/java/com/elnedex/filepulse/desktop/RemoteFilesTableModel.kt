/*
 * Backs a Swing table of remote entries with four columns: name, modified time, type and size.
 * `replace` swaps the whole list and fires a full data-change event. `entryAt` lets callers map a
 * row back to its entry without risking an exception.
 */
package com.elnedex.filepulse.desktop

import java.util.Locale

import javax.swing.table.AbstractTableModel

class RemoteFilesTableModel : AbstractTableModel() {
    var entries: List<RemoteFileEntry> = emptyList()
        private set
    /**
     * The header labels are chosen once, when the model is built; any language other than
     * Ukrainian gets the second set.
     */
    private val columns = if (DesktopI18n.effectiveLanguage() == DesktopLanguage.UKRAINIAN) {
        arrayOf("Назва", "Дата зміни", "Тип", "Розмір")
    } else {
        arrayOf("Имя", "Дата изменения", "Тип", "Размер")
    }

    fun replace(items: List<RemoteFileEntry>) {
        entries = items
        fireTableDataChanged()
    }

    fun entryAt(row: Int): RemoteFileEntry? = entries.getOrNull(row)

    override fun getRowCount() = entries.size
    override fun getColumnCount() = columns.size
    override fun getColumnName(column: Int) = columns[column]
    override fun getValueAt(row: Int, column: Int): Any {
        // Unlike `entryAt`, this indexes directly, so a row out of range throws.
        val entry = entries[row]
        return when (column) {
            // The name column returns the entry object itself, not a string.
            0 -> entry
            1 -> entry.modified
            // The type comes from the text after the last dot, so "a.tar.gz" gives "GZ". A name
            // with no dot falls back to the default word, which is upper-cased too.
            2 -> if (entry.directory) "Папка" else entry.name.substringAfterLast('.', "Файл").uppercase(Locale.ROOT)
            else -> if (entry.directory) "" else entry.size
        }
    }

}
