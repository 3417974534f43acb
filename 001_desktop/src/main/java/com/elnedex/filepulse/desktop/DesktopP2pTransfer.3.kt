package com.elnedex.filepulse.desktop

import computer.iroh.Connection
import computer.iroh.Endpoint
import computer.iroh.SendStream
import java.nio.file.Files
import java.security.MessageDigest
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeout

class DesktopP2pTransfer {
    @Volatile
    private var activeEndpoint: Endpoint? = null

    @Volatile
    private var activeConnection: Connection? = null

    /**
     * Closes the connection before the endpoint; a failing close is ignored so the endpoint is
     * still released.
     */
    fun cancel() {
        runCatching { activeConnection?.close(1u, "cancelled".encodeToByteArray()) }
        activeConnection = null
        activeEndpoint?.close()
        activeEndpoint = null
    }

    // Writes the session header, then for each file its metadata, its content in chunks and its SHA-256 digest.
    private suspend fun sendSession(
        sender: SendStream,
        items: List<DesktopSendItem>,
        onProgress: (DesktopSendItem, Long, Long) -> Unit,
    ) {
        sender.writeAll(SESSION_MAGIC)
        sender.writeInt(1)
        sender.writeInt(items.size)
        items.forEach { item ->
            sender.writeString(safeRelativePath(item.relativePath))
            // A missing MIME type is written as an empty string, keeping the field always present.
            sender.writeString(item.mimeType ?: "")
            sender.writeLong(item.sizeBytes)
            val digest = MessageDigest.getInstance("SHA-256")
            var sent = 0L
            Files.newInputStream(item.path).use { input ->
                val buffer = ByteArray(512 * 1024)
                // Loops on the byte count declared in the header, not on end of stream, so exactly
                // sizeBytes bytes follow the metadata even if the file has grown.
                while (sent < item.sizeBytes) {
                    currentCoroutineContext().ensureActive()
                    val read = input.read(buffer, 0, minOf(buffer.size.toLong(), item.sizeBytes - sent).toInt())
                    // An early end of stream means the file shrank after its size was written; the
                    // receiver would be left waiting for bytes that never come.
                    if (read < 0) throw IllegalStateException("Файл ${item.displayName} изменился во время передачи")
                    // A short read gets a trimmed copy so the digest and the stream see only the
                    // bytes actually read.
                    val chunk = if (read == buffer.size) buffer else buffer.copyOf(read)
                    digest.update(chunk)
                    withTimeout(120_000) { sender.writeAll(chunk) }
                    sent += read
                    onProgress(item, sent, item.sizeBytes)
                }
            }
            sender.writeAll(digest.digest())
        }
        sender.finish()
    }

    companion object {
        private val SESSION_MAGIC = "FILEP2P1".encodeToByteArray()
    }
}
