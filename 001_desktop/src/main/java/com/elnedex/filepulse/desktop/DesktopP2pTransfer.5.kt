package com.elnedex.filepulse.desktop

import computer.iroh.Connection
import computer.iroh.SendStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.withTimeout

class DesktopP2pTransfer(
    private val node: LoadedIroh,
    private val tempRoot: Path,
) {
    // The whole acknowledgement exchange, including accepting the stream, is bounded by the timeout.
    private suspend fun awaitAcknowledgement(connection: Connection) {
        withTimeout(120_000) {
            connection.acceptUni().use { stream ->
                val magic = ByteArray(ACK_MAGIC.size)
                stream.readExact(magic, context = "ack magic")
                // A wrong magic means the stream is not an acknowledgement, so status and message
                // are never read from it.
                require(magic.contentEquals(ACK_MAGIC)) { "Ответ получателя повреждён" }
                val status = readInt(stream)
                val message = readString(stream)
                // Any nonzero status fails, using the receiver's message when it sent one.
                require(status == 0) { message.ifBlank { "Получатель не подтвердил передачу" } }
            }
        }
    }

    private suspend fun sendAcknowledgement(connection: Connection, error: Throwable?) {
        connection.openUni().use { acknowledgement ->
            acknowledgement.writeAll(ACK_MAGIC)
            writeInt(acknowledgement, if (error == null) 0 else 1)
            // The error text is cut to 4096 characters, which is at most 4096*3 bytes in UTF-8 and
            // so stays under writeString's 65536-byte limit.
            writeString(acknowledgement, error?.message.orEmpty().take(4096))
            acknowledgement.finish()
            // Waiting for the peer to close keeps the connection open until the acknowledgement
            // has been read; the wait is capped so a silent peer cannot hang the sender.
            withTimeout(120_000) { acknowledgement.waitClosed() }
        }
    }

    private fun uniqueTarget(requested: Path): Path {
        if (!Files.exists(requested)) return requested
        val name = requested.fileName.toString()
        val dot = name.lastIndexOf('.')
        val base = if (dot > 0) name.substring(0, dot) else name
        val suffix = if (dot > 0) name.substring(dot) else ""
        var index = 1
        while (true) {
            // "report.txt" becomes "report (1).txt", then "report (2).txt"; a leading-dot name
            // like ".env" keeps no suffix and becomes ".env (1)".
            val value = requested.resolveSibling("$base ($index)$suffix")
            if (!Files.exists(value)) return value
            index += 1
        }
    }

    // Normalises separators and rejects empty, dot and drive-like segments.
    internal fun safeRelativePath(raw: String): String {
        // Backslashes count as separators so Windows-style names split the same way; an empty name
        // falls back to "file".
        val normalized = raw.replace('\\', '/').trim('/').ifBlank { "file" }
        require(normalized.length <= 4096) { "Слишком длинное имя файла" }
        require(
            normalized.split('/').none {
                // Blank segments reject doubled slashes such as "a//b".
                it.isBlank() || it == "." || it == ".." || it.contains(':')
            }
        ) { "Недопустимый путь файла" }
        return normalized
    }

    private suspend fun writeInt(stream: SendStream, value: Int) {
        // Integers go on the wire big-endian, four bytes.
        stream.writeAll(ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(value).array())
    }

    private suspend fun writeLong(stream: SendStream, value: Long) {
        stream.writeAll(ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN).putLong(value).array())
    }

    private suspend fun writeString(stream: SendStream, value: String) {
        val bytes = value.encodeToByteArray()
        require(bytes.size <= 65536) { "Слишком длинные метаданные файла" }
        // The byte count, not the character count, prefixes the string.
        writeInt(stream, bytes.size)
        stream.writeAll(bytes)
    }

    private companion object {
        private val ACK_MAGIC = "FPACK001".encodeToByteArray()
    }
}
