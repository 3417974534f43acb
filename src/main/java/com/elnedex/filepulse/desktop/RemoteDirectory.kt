/*
 * Holds one listed remote directory: its id, its parent id and its entries.
 */
package com.elnedex.filepulse.desktop

data class RemoteDirectory(
    val id: String,
    val parentId: String?,
    val entries: List<RemoteFileEntry>,
    val fullAccess: Boolean = false
)
