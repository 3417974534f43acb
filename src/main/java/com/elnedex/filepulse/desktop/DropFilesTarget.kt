/*
 * Turns files dragged onto a component into a list of paths for a callback. The drop is accepted
 * before its file list is read.
 */
package com.elnedex.filepulse.desktop

import java.awt.datatransfer.DataFlavor
import java.awt.dnd.DropTargetAdapter
import java.awt.dnd.DropTargetDropEvent
import java.io.File
import java.nio.file.Path

/** Передаёт перетянутые в окно файлы в onFiles. */
private class DropFilesTarget(private val onFiles: (List<Path>) -> Unit) : DropTargetAdapter() {
    override fun drop(event: DropTargetDropEvent) {
        runCatching {
            event.acceptDrop(event.dropAction)
            val transferable = event.transferable
            @Suppress("UNCHECKED_CAST")
            val files = transferable.getTransferData(DataFlavor.javaFileListFlavor) as List<File>
            onFiles(files.map { it.toPath() })
            event.dropComplete(true)
        }.onFailure {
            // This runs for any failure, including a drop without a file list or an exception
            // thrown by onFiles after acceptDrop, so the drop is reported as unsuccessful.
            event.dropComplete(false)
        }
    }
}
