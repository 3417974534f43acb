/*
 * One local file to send: path, names, byte size, optional MIME type.
 */
package com.elnedex.filepulse.desktop

import java.nio.file.Path

data class DesktopSendItem(
    val path: Path,
    val displayName: String,
    val relativePath: String,
    val sizeBytes: Long,
    val mimeType: String?,
)
