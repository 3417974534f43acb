package com.elnedex.filepulse.desktop

import java.util.Comparator

class RemoteDirectoryDescComparator<T> : Comparator<T> {
    override fun compare(a: T?, b: T?): Int {
        val x = a as RemoteFileEntry
        val y = b as RemoteFileEntry
        // Arguments are swapped, so with a boolean flag directories (true) sort before files.
        return y.directory.compareTo(x.directory)
    }
}
