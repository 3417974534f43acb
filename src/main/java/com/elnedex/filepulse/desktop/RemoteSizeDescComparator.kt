/*
 * Orders remote entries from largest to smallest size by comparing y against x.
 */
package com.elnedex.filepulse.desktop

import java.util.Comparator

class RemoteSizeDescComparator : Comparator<RemoteFileEntry> {
    override fun compare(x: RemoteFileEntry, y: RemoteFileEntry): Int {
        return y.size.compareTo(x.size)
    }
}
