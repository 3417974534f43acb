package com.elnedex.filepulse.desktop

import java.util.Comparator

class RemoteNameAscComparator<T> : Comparator<T> {
    override fun compare(a: T?, b: T?): Int {
        val x = a as RemoteFileEntry
        val y = b as RemoteFileEntry
        // Both names are lowercased first, so "b.txt" and "B.txt" compare equal.
        return x.name.lowercase().compareTo(y.name.lowercase())
    }
}
