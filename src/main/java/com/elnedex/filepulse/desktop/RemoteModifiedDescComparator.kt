/*
 * Orders remote entries by modified value, highest first, by comparing y against x.
 */
package com.elnedex.filepulse.desktop

import java.util.Comparator

class RemoteModifiedDescComparator : Comparator<RemoteFileEntry> {
    override fun compare(x: RemoteFileEntry, y: RemoteFileEntry): Int {
        return y.modified.compareTo(x.modified)
    }
}
