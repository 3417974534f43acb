/*
 * Talks to a device over HTTP to list, upload, download, create, rename and delete remote files.
 * Every public method goes through open, which encodes the query and sets timeouts. All but
 * download then use request, which sends an optional file body, requires a 2xx status and returns
 * the body bytes, or throws IllegalArgumentException carrying text from readError. The download
 * method streams into a temporary ".part" file beside a non-colliding target and then moves it
 * into place. No state is kept between calls, and each call opens and disconnects its own
 * connection.
 */
package com.elnedex.filepulse.desktop

import java.net.HttpURLConnection
import java.net.URI
import java.net.URLEncoder
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import kotlin.io.path.inputStream
import kotlin.io.path.outputStream

class DesktopRemoteFilesClient {
    fun list(baseUrl: String, path: String? = null): RemoteDirectory {
        // A null path sends no query at all, so the device chooses which directory to list.
        val query = path?.let { mapOf("path" to it) }.orEmpty()
        val payload = request(baseUrl, "/api/files", query = query)
        val root = MiniJson.parse(String(payload)) as? Map<*, *>
            ?: throw IllegalStateException("Некорректный ответ устройства")
        // Items that are not objects or lack a string id or name are dropped; a missing directory
        // flag, size or modified time becomes false or 0.
        val entries = (root["entries"] as? List<*>).orEmpty().mapNotNull { value ->
            val item = value as? Map<*, *> ?: return@mapNotNull null
            RemoteFileEntry(
                item["id"] as? String ?: return@mapNotNull null,
                item["name"] as? String ?: return@mapNotNull null,
                item["directory"] as? Boolean ?: false,
                (item["size"] as? Number)?.toLong() ?: 0L,
                (item["modified"] as? Number)?.toLong() ?: 0L,
            )
        }
        return RemoteDirectory(
            root["id"] as? String ?: "",
            root["parentId"] as? String,
            entries.sortedWith(compareByDescending<RemoteFileEntry> { it.directory }.thenBy { it.name.lowercase() }),
            root["fullAccess"] as? Boolean ?: false,
        )
    }

    fun upload(baseUrl: String, directoryId: String, file: Path) {
        request(
            baseUrl,
            "/api/files/upload",
            query = mapOf("path" to directoryId, "name" to file.fileName.toString()),
            method = "POST",
            uploadFile = file,
        )
    }

    fun download(baseUrl: String, entry: RemoteFileEntry, destination: Path): Path {
        Files.createDirectories(destination)
        val base = destination.toAbsolutePath().normalize()
        val resolved = base.resolve(entry.name).normalize()
        // Rejects names that escape destination, e.g. "../x", and names such as "." that resolve
        // to the directory itself.
        if (!resolved.startsWith(base) || resolved == base) {
            throw IllegalArgumentException("Некорректное имя файла: ${entry.name}")
        }
        val target = uniqueTarget(destination.resolve(entry.name))
        // Bytes land in a hidden ".name.part" sibling, so a partial download never occupies the
        // final name.
        val temporary = target.resolveSibling(".${target.fileName}.part")
        val connection = open(baseUrl, "/api/files/download", mapOf("path" to entry.id), "GET")
        try {
            val status = connection.responseCode
            if (status !in 200..299) {
                throw IllegalArgumentException(readError(connection))
            }
            connection.inputStream.buffered().use { input ->
                temporary.outputStream().buffered().use { output -> input.copyTo(output) }
            }
            // REPLACE_EXISTING overwrites a file that appeared at target after uniqueTarget
            // checked it.
            Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING)
            return target
        } catch (error: Throwable) {
            Files.deleteIfExists(temporary)
            throw error
        } finally {
            connection.disconnect()
        }
    }

    fun createFolder(baseUrl: String, directoryId: String, name: String) {
        request(baseUrl, "/api/files/mkdir", query = mapOf("path" to directoryId, "name" to name), method = "POST")
    }

    fun rename(baseUrl: String, entryId: String, name: String) {
        request(baseUrl, "/api/files/rename", query = mapOf("path" to entryId, "name" to name), method = "POST")
    }

    fun delete(baseUrl: String, entryId: String) {
        request(baseUrl, "/api/files", query = mapOf("path" to entryId), method = "DELETE")
    }

    private fun request(
        baseUrl: String,
        endpoint: String,
        query: Map<String, String> = emptyMap(),
        method: String = "GET",
        uploadFile: Path? = null,
    ): ByteArray {
        val connection = open(baseUrl, endpoint, query, method)
        try {
            uploadFile?.let { file ->
                connection.doOutput = true
                // Chunked mode streams the body in 256 KiB pieces instead of buffering the whole
                // file first.
                connection.setChunkedStreamingMode(256 * 1024)
                connection.setRequestProperty("Content-Type", Files.probeContentType(file) ?: "application/octet-stream")
                file.inputStream().use { input ->
                    connection.outputStream.buffered().use { output -> input.copyTo(output) }
                }
            }
            // Reading responseCode finishes sending the request before the status is checked.
            val status = connection.responseCode
            if (status !in 200..299) {
                throw IllegalArgumentException(readError(connection))
            }
            // The whole body is read into memory; only list uses it.
            return connection.inputStream.use { it.readBytes() }
        } finally {
            connection.disconnect()
        }
    }

    private fun open(baseUrl: String, endpoint: String, query: Map<String, String>, method: String): HttpURLConnection {
        // An empty map gives an empty string; otherwise the result looks like "?path=a&name=b".
        val queryText = query.entries.joinToString(prefix = if (query.isEmpty()) "" else "?", separator = "&") { (key, value) ->
            "${encode(key)}=${encode(value)}"
        }
        val url = URI("${baseUrl.trimEnd('/')}$endpoint$queryText").toURL()
        return (url.openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 7_000
            // The 30-minute read timeout leaves room for long transfers; connecting still fails
            // after 7 seconds.
            readTimeout = 30 * 60_000
            setRequestProperty("Accept", "application/json, application/octet-stream")
        }
    }

    private fun readError(connection: HttpURLConnection): String {
        // errorStream may be null, and a blank body falls back to the generic status message.
        connection.errorStream?.bufferedReader()?.use { reader ->
            val text = reader.readText()
            if (text.isNotBlank()) return text
        }
        return "Устройство вернуло HTTP ${connection.responseCode}"
    }

    /**
     * URLEncoder writes spaces as "+", so they become "%20", e.g. "my file" → "my%20file"; a
     * literal "+" is already "%2B".
     */
    private fun encode(value: String): String = URLEncoder.encode(value, Charsets.UTF_8).replace("+", "%20")

    private fun uniqueTarget(requested: Path): Path {
        if (!Files.exists(requested)) return requested
        val fileName = requested.fileName.toString()
        // Requiring dot > 0 keeps names like ".bashrc" whole: "a.txt" → "a (2).txt", ".bashrc" →
        // ".bashrc (2)".
        val dot = fileName.lastIndexOf('.').takeIf { it > 0 } ?: fileName.length
        var index = 2
        while (true) {
            val candidate = requested.resolveSibling(
                fileName.substring(0, dot) + " ($index)" + fileName.substring(dot),
            )
            if (!Files.exists(candidate)) return candidate
            // The existence check and the later write are separate steps.
            index++
        }
    }
}
