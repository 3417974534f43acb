/*
 * Holds one remote file or folder row: its name, size and modified time.
 */
package com.elnedex.filepulse.desktop

data class RemoteFileEntry(
    val id: String,
    val name: String,
    val directory: Boolean,
    val size: Long,
    val modified: Long
)
