/*
 * Orders remote entries by directory in descending order by swapping the arguments.
 */
package com.elnedex.filepulse.desktop

import java.util.Comparator

class RemoteDirectoryDescComparator : Comparator<RemoteFileEntry> {
    override fun compare(x: RemoteFileEntry, y: RemoteFileEntry): Int {
        return y.directory.compareTo(x.directory)
    }
}
