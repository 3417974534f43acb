package com.elnedex.filepulse.desktop

import java.util.Comparator

class RemoteModifiedDescComparator<T> : Comparator<T> {
    override fun compare(a: T?, b: T?): Int {
        val x = a as RemoteFileEntry
        val y = b as RemoteFileEntry
        // Arguments are swapped to put the newest modification first.
        return y.modified.compareTo(x.modified)
    }
}
