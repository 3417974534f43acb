/*
 * Parses a streamed multipart body and saves each part that carries a file name under root,
 * returning how many files and bytes were stored. receive checks the opening delimiter and then
 * loops: readHeaders collects the part headers, the file name is cleaned by sanitize and made
 * unique by uniqueTarget, and streamPart copies the part body into a temporary sibling that is
 * then moved into place. streamPart always ends by calling consumeEnding, which sets the shared
 * finalBoundary flag that stops the loop. onProgress receives the target name, the bytes written
 * so far and the declared size, or -1 when no size is declared.
 */
package com.elnedex.filepulse.desktop

import java.io.InputStream
import java.io.OutputStream
import java.io.PushbackInputStream
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.Locale
import java.util.UUID

internal class NearbyMultipartReceiver(
    private val root: Path,
    private val onProgress: (String, Long, Long) -> Unit
) {
    /**
     * Set by consumeEnding after each part; it becomes true once the closing "--" delimiter is
     * read.
     */
    private var finalBoundary = false

    fun receive(sourceInput: InputStream, boundary: String): TransferSummary {
        // The pushback capacity must hold what streamPart unreads after a marker, which is always
        // less than IO_BUFFER_BYTES, so 512 KiB leaves room.
        val input = PushbackInputStream(sourceInput, BUFFER_BYTES)
        val firstBoundary = input.readLineAscii()
        // Anything other than exactly "--" plus the boundary on the first line is rejected,
        // including null at end of stream.
        if (firstBoundary != "--$boundary") {
            throw IllegalArgumentException("Некорректная граница multipart")
        }

        var files = 0
        var bytes = 0L
        while (!finalBoundary) {
            val headers = readHeaders(input)
            val disposition = headers["content-disposition"].orEmpty()
            // For `form-data; name="f"; filename="a%20b.txt"` this yields `a%20b.txt`, which the
            // decode below turns into `a b.txt`.
            val rawName = disposition.split(';')
                .map { it.trim() }
                .firstOrNull { it.startsWith("filename=", ignoreCase = true) }
                ?.substringAfter('=')
                ?.trim()
                ?.trim('"')
            if (rawName.isNullOrBlank()) {
                // Parts without a file name are skipped
                streamPart(input, boundary, OutputStream.nullOutputStream(), "", -1L)
                continue
            }
            val relativePath = sanitize(URLDecoder.decode(rawName, StandardCharsets.UTF_8.name()))
            // A missing or non-numeric size header becomes -1.
            val expectedBytes = headers["x-filepulse-size"]?.toLongOrNull() ?: -1L
            val requestedTarget = root.resolve(relativePath).normalize()
            val target = uniqueTarget(requestedTarget)
            // The check runs on the final target chosen by uniqueTarget.
            if (!target.startsWith(root)) {
                throw IllegalArgumentException("Недопустимый путь файла")
            }
            Files.createDirectories(target.parent)
            // For the target "a.txt" this is ".a.txt.<uuid>.part" in the same directory, so the
            // move below renames within one folder.
            val temporary = target.resolveSibling(".${target.fileName}.${UUID.randomUUID()}.part")
            try {
                val written = Files.newOutputStream(temporary).use { output ->
                    streamPart(input, boundary, output, target.fileName.toString(), expectedBytes)
                }
                // REPLACE_EXISTING covers a file that appears at target after uniqueTarget checked
                // it.
                Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING)
                files += 1
                bytes += written
            } catch (error: Throwable) {
                // Only the file that failed is removed; files finished earlier in the same request
                // stay on disk.
                Files.deleteIfExists(temporary)
                throw error
            }
        }
        // A body made only of unnamed parts also fails here.
        if (files <= 0) {
            throw IllegalArgumentException("В запросе нет файлов")
        }
        return TransferSummary(files, bytes)
    }

    /**
     * Reads lines until a blank line or end of stream; names are lower-cased and a repeated header
     * keeps its last value.
     */
    private fun readHeaders(input: InputStream): Map<String, String> {
        val result = LinkedHashMap<String, String>()
        while (true) {
            val line = input.readLineAscii() ?: break
            if (line.isEmpty()) {
                break
            }
            val separator = line.indexOf(':')
            // Lines with no colon, or with a colon in the first position, are ignored.
            if (separator > 0) {
                result[line.substring(0, separator).lowercase(Locale.ROOT)] = line.substring(separator + 1).trim()
            }
        }
        return result
    }

    private fun streamPart(
        input: PushbackInputStream,
        boundary: String,
        output: OutputStream,
        progressName: String,
        expectedBytes: Long
    ): Long {
        // The leading CRLF belongs to the delimiter, so it never reaches the file; ISO_8859_1
        // gives one byte per character.
        val marker = "\r\n--$boundary".toByteArray(StandardCharsets.ISO_8859_1)
        val readBuffer = ByteArray(IO_BUFFER_BYTES)
        var pending = ByteArray(0)
        var written = 0L
        while (true) {
            val read = input.read(readBuffer)
            if (read < 0) {
                throw IllegalArgumentException("Соединение прервано")
            }
            // Joins the held-back tail of the previous read with the new bytes, so a marker cut
            // across two reads is still found.
            val current = pending + readBuffer.copyOf(read)
            val index = current.find(marker)
            if (index >= 0) {
                output.write(current, 0, index)
                written += index
                val remainderStart = index + marker.size
                if (remainderStart < current.size) {
                    // Bytes read past the marker are pushed back so consumeEnding and the next
                    // readHeaders see them.
                    input.unread(current, remainderStart, current.size - remainderStart)
                }
                consumeEnding(input)
                if (progressName.isNotBlank()) {
                    onProgress(progressName, written, expectedBytes)
                }
                return written
            }

            // Hold back enough bytes to detect a marker split across reads
            val safeCount = (current.size - (marker.size - 1)).coerceAtLeast(0)
            if (safeCount > 0) {
                output.write(current, 0, safeCount)
                written += safeCount
                if (progressName.isNotBlank()) {
                    onProgress(progressName, written, expectedBytes)
                }
            }
            pending = current.copyOfRange(safeCount, current.size)
        }
    }

    /**
     * This reads the two bytes after a boundary. "--" marks the final one and its trailing CRLF is
     * discarded. A bare LF is also accepted, and the byte read after it is pushed back.
     */
    private fun consumeEnding(input: PushbackInputStream) {
        val first = input.read()
        val second = input.read()
        when {
            first == '-'.code && second == '-'.code -> {
                finalBoundary = true
                // The two bytes after the final "--" are read without checking their values.
                input.read()
                input.read()
            }

            first == '\r'.code && second == '\n'.code -> {
                finalBoundary = false
            }

            first == '\n'.code -> {
                finalBoundary = false
                if (second >= 0) input.unread(second)
            }

            else -> throw IllegalStateException("Некорректное завершение multipart")
        }
    }

    private fun sanitize(value: String): Path {
        // For "..\docs/./a?.txt" the segments become "docs" and "a.txt"; the filter runs after
        // stripping, so a segment that turns into ".." is dropped too.
        val parts = value.replace('\\', '/')
            .split('/')
            .map { it.replace(Regex("[\\u0000-\\u001F<>:\"|?*]"), "").trim() }
            .filter { it.isNotBlank() && it != "." && it != ".." }
        if (parts.isEmpty()) {
            throw IllegalArgumentException("Некорректное имя файла")
        }
        return Path.of(parts.first(), *parts.drop(1).toTypedArray())
    }

    private fun uniqueTarget(requested: Path): Path {
        if (!Files.exists(requested)) {
            return requested
        }
        val fileName = requested.fileName.toString()
        val dot = fileName.lastIndexOf('.')
        // A leading dot is not treated as an extension, so ".bashrc" becomes ".bashrc (2)" and
        // "archive.tar.gz" becomes "archive.tar (2).gz".
        val start = if (dot > 0) dot else fileName.length
        val stem = fileName.substring(0, start)
        val extension = fileName.substring(start)
        // Numbering starts at 2 and rises until a free name is found.
        var index = 2
        while (true) {
            val candidate = requested.resolveSibling("$stem ($index)$extension")
            if (!Files.exists(candidate)) {
                return candidate
            }
            index += 1
        }
    }

    private companion object {
        const val BUFFER_BYTES = 512 * 1024
        const val IO_BUFFER_BYTES = 256 * 1024
    }
}
