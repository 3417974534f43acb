/*
 * Wraps another comparator and breaks its ties by case-insensitive name. Entries that the wrapped
 * comparator treats as equal therefore come out in alphabetical order.
 */
package com.elnedex.filepulse.desktop

import java.util.Comparator

class ThenByNameComparator(private val previous: Comparator<RemoteFileEntry>) : Comparator<RemoteFileEntry> {
    override fun compare(x: RemoteFileEntry, y: RemoteFileEntry): Int {
        val compared = previous.compare(x, y)
        return if (compared != 0) compared else {
            x.name.lowercase().compareTo(y.name.lowercase())
        }
    }
}
