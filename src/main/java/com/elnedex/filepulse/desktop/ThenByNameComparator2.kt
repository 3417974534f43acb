package com.elnedex.filepulse.desktop

import java.util.Comparator

class ThenByNameComparator2<T>(private val previous: Comparator<T>) : Comparator<T> {
    override fun compare(a: T?, b: T?): Int {
        // Name order applies only on a tie, giving a stable order within equal keys.
        val compared = previous.compare(a, b)
        return if (compared != 0) compared else {
            val x = a as RemoteFileEntry
            val y = b as RemoteFileEntry
            x.name.lowercase().compareTo(y.name.lowercase())
        }
    }
}
