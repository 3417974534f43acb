/*
 * Orders remote entries alphabetically by name, ignoring case by lowercasing both names.
 */
package com.elnedex.filepulse.desktop

import java.util.Comparator

class RemoteNameAscComparator : Comparator<RemoteFileEntry> {
    override fun compare(x: RemoteFileEntry, y: RemoteFileEntry): Int {
        return x.name.lowercase().compareTo(y.name.lowercase())
    }
}
