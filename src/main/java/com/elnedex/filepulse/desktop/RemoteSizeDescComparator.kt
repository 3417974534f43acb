package com.elnedex.filepulse.desktop

import java.util.Comparator

class RemoteSizeDescComparator<T> : Comparator<T> {
    override fun compare(a: T?, b: T?): Int {
        val x = a as RemoteFileEntry
        val y = b as RemoteFileEntry
        // Arguments are swapped, so larger sizes sort first.
        return y.size.compareTo(x.size)
    }
}
