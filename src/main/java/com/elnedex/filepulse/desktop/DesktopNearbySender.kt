/*
 * Streams a list of local files to a remote HTTP endpoint as one chunked multipart POST and
 * reports cumulative progress after each buffer it writes. send holds the instance lock for the
 * whole upload and publishes the live connection and streams in volatile fields. cancel is not
 * synchronized, so another thread can call it mid-upload to set the flag and close those objects.
 * The send loop checks the flag before each part and around each read, turning a cancel into
 * CancellationException. The finally block clears the fields and disconnects whether the upload
 * succeeds, fails or is cancelled.
 */
package com.elnedex.filepulse.desktop

import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.Closeable
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URI
import java.net.URLEncoder
import java.nio.file.Files
import java.util.UUID
import java.util.concurrent.CancellationException

internal class DesktopNearbySender {
    @Volatile private var activeConnection: HttpURLConnection? = null
    @Volatile private var activeInput: Closeable? = null
    @Volatile private var activeOutput: Closeable? = null
    @Volatile private var cancelled = false

    @Synchronized
    fun send(baseUrl: String, items: List<DesktopSendItem>, onProgress: (DesktopSendItem, Long, Long) -> Unit): TransferSummary {
        require(items.isNotEmpty()) { "Выберите файлы для отправки" }
        // The flag is reset at the start so a cancel from an earlier transfer does not abort this
        // one.
        cancelled = false
        val boundary = "FilePulse-${UUID.randomUUID()}"
        val uploadUrl = baseUrl.trimEnd('/') + "/upload"
        val connection = (URI(uploadUrl).toURL().openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            connectTimeout = 10_000
            readTimeout = 1_800_000
            // Chunked mode streams the body in 256 KiB chunks without a Content-Length, so the
            // files never have to be buffered whole.
            setChunkedStreamingMode(262_144)
            setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
        }
        activeConnection = connection
        // Progress is a running count across all items against the declared sizes, e.g. files of
        // 100 and 300 bytes report 100 of 400 once the first is sent.
        val totalBytes = items.sumOf { it.sizeBytes }
        var transferredBytes = 0L

        try {
            BufferedOutputStream(connection.outputStream, 262_144).use { output ->
                activeOutput = output
                for (item in items) {
                    ensureNotCancelled()
                    output.write("--$boundary\r\n".toByteArray())
                    output.write("Content-Disposition: form-data; name=\"files\"; filename=\"${encode(item.relativePath)}\"\r\n".toByteArray())
                    output.write("Content-Type: ${item.mimeType ?: "application/octet-stream"}\r\n".toByteArray())
                    output.write("X-FilePulse-Size: ${item.sizeBytes}\r\n\r\n".toByteArray())

                    Files.newInputStream(item.path).use { input ->
                        activeInput = input
                        val buffer = ByteArray(262_144)
                        while (true) {
                            ensureNotCancelled()
                            val read = input.read(buffer)
                            if (read < 0) break
                            // Checking again after a blocking read stops the upload before that
                            // buffer is written.
                            ensureNotCancelled()
                            output.write(buffer, 0, read)
                            transferredBytes += read
                            onProgress(item, transferredBytes, totalBytes)
                        }
                        activeInput = null
                    }
                    // The CRLF ends this part's body before the next boundary line.
                    output.write("\r\n".toByteArray())
                }
                // The closing delimiter is written inside use, so the body is flushed and closed
                // before responseCode is read.
                output.write("--$boundary--\r\n".toByteArray())
            }

            val status = connection.responseCode
            if (status !in 200..299) {
                // The response body, if one exists, becomes the error message; otherwise the
                // message shows the status code.
                val message = connection.errorStream?.use { stream ->
                    BufferedReader(InputStreamReader(stream, Charsets.UTF_8)).readText()
                } ?: "Устройство вернуло HTTP ${connection.responseCode}"
                error(message)
            }
            return TransferSummary(items.size, totalBytes)
        } finally {
            activeInput = null
            activeOutput = null
            activeConnection = null
            connection.disconnect()
        }
    }

    fun cancel() {
        cancelled = true
        // runCatching keeps one failing close from skipping the others, and closing makes a
        // blocked read or write in send throw.
        runCatching { activeInput?.close() }
        runCatching { activeOutput?.close() }
        runCatching { activeConnection?.disconnect() }
        activeInput = null
        activeOutput = null
        activeConnection = null
    }

    private fun ensureNotCancelled() {
        if (cancelled) throw CancellationException("Передача отменена")
    }

    // Percent-encodes the path for the multipart filename while keeping '/' separators readable.
    private fun encode(value: String): String =
        URLEncoder.encode(value.replace('\\', '/').replace("\"", "").replace("\r", "").replace("\n", ""), Charsets.UTF_8.name())
            .replace("+", "%20")
            .replace("%2F", "/")
}
