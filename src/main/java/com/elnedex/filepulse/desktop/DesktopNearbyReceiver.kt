/*
 * This computer's HTTP endpoint for nearby devices. POST /upload takes the multipart body that
 * DesktopNearbySender writes, and /api/files serves the file API that DesktopRemoteFilesClient
 * calls. The base directory and the full-access flag are read on every request, so a changed
 * setting applies to the next one.
 */
package com.elnedex.filepulse.desktop

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.FileNotFoundException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.FileAlreadyExistsException
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Serves uploads and file requests for nearby devices. onProgress is handed to
 * NearbyMultipartReceiver, while onComplete and onError are called only from the /upload handler.
 * The base directory and full-access flag come from the providers on every request.
 */
internal class DesktopNearbyReceiver(
    private val baseDirectoryProvider: () -> Path,
    private val fullFileAccessProvider: () -> Boolean,
    private val onProgress: (String, Long, Long) -> Unit,
    private val onComplete: (TransferSummary) -> Unit,
    private val onError: (Throwable) -> Unit,
) : AutoCloseable {
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /**
     * Binds all interfaces on a port the system picks and returns it, so discovery can announce
     * it. A second call returns the same port.
     */
    @Synchronized
    fun start(): Int {
        // While running, a repeated start returns the bound port and creates no second server or
        // pool.
        server?.let { return it.address.port }
        // Daemon threads do not keep the JVM alive after the app exits. The cached pool grows with
        // the number of concurrent requests.
        val pool = Executors.newCachedThreadPool { task -> Thread(task, "FilePulse-receiver").apply { isDaemon = true } }
        // Port 0 lets the system choose a free port. A backlog of 0 leaves the queue length to the
        // system default.
        val http = HttpServer.create(InetSocketAddress(0), 0).apply {
            createContext("/upload") { exchange -> respond(exchange) { upload(exchange) } }
            createContext("/api/files") { exchange -> respond(exchange) { files(exchange) } }
            // Inside apply this sets the HttpServer's own executor, not this class's field; the
            // field is assigned below once start has succeeded.
            this.executor = pool
            start()
        }
        server = http
        executor = pool
        return http.address.port
    }

    @Synchronized
    override fun close() {
        // stop(0) does not wait for running exchanges, and shutdownNow interrupts their threads.
        // Because the fields are nulled, a second close does nothing.
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private fun upload(exchange: HttpExchange): ByteArray {
        if (exchange.requestMethod != "POST") throw UnsupportedOperationException("Ожидается POST")
        // For a header like multipart/form-data; boundary="abc", the parameter is found without
        // regard to case, cut after '=' and stripped of quotes to give abc. A missing header
        // matches nothing and becomes a 400. This check runs before the try, so onError does not
        // see it.
        val boundary = exchange.requestHeaders.getFirst("Content-Type").orEmpty().split(';')
            .map { it.trim() }
            .firstOrNull { it.startsWith("boundary=", ignoreCase = true) }
            ?.substringAfter('=')?.trim('"')
            ?: throw IllegalArgumentException("Ожидается multipart/form-data")
        try {
            val root = baseDirectoryProvider().toAbsolutePath().normalize()
            Files.createDirectories(root)
            val summary = NearbyMultipartReceiver(root, onProgress).receive(exchange.requestBody, boundary)
            onComplete(summary)
            // For two files of 1024 bytes in all the reply is {"files":2,"bytes":1024}.
            return "{\"files\":${summary.fileCount},\"bytes\":${summary.totalBytes}}".toByteArray()
        } catch (error: Throwable) {
            onError(error)
            // The error is rethrown after onError so that respond can still map it to an HTTP
            // status.
            throw error
        }
    }

    private fun files(exchange: HttpExchange): ByteArray {
        // The raw query is split before decoding, so an encoded & stays inside its value. For
        // path=a%2Fb&name=x this gives path a/b and name x. A pair without '=' gets an empty
        // value, and a repeated key keeps its last value.
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
            URLDecoder.decode(pair.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(pair.substringAfter('=', ""), Charsets.UTF_8)
        }
        val base = Files.createDirectories(baseDirectoryProvider().toAbsolutePath().normalize())
        val fullAccess = fullFileAccessProvider()
        // A blank path is treated like a missing one, which resolves to the base folder.
        val id = query["path"]?.takeIf { it.isNotBlank() }
        val target = resolve(base, fullAccess, id)
        val name = query["name"].orEmpty()
        // The contexts match by prefix, so /api/files/download also reaches this handler.
        // Stripping the trailing slash lets "GET /api/files/" match "GET /api/files".
        when ("${exchange.requestMethod} ${exchange.requestURI.path.trimEnd('/')}") {
            "GET /api/files" -> return listing(base, fullAccess, target)
            "GET /api/files/download" -> {
                if (!Files.isRegularFile(target)) throw FileNotFoundException("Файл не найден")
                exchange.responseHeaders.set("Content-Type", "application/octet-stream")
                exchange.sendResponseHeaders(200, Files.size(target))
                exchange.responseBody.use { output -> Files.copy(target, output) }
                // The body has already been streamed. respond sees that a response code is set and
                // sends nothing more.
                return ByteArray(0)
            }
            "POST /api/files/upload" -> {
                val file = child(target, name)
                // The dot-prefixed name with a random UUID keeps concurrent uploads of the same
                // name apart. It also places the partial file in the same folder as its final
                // name.
                val temporary = file.resolveSibling(".${file.fileName}.${UUID.randomUUID()}.part")
                try {
                    Files.copy(exchange.requestBody, temporary)
                    // Without REPLACE_EXISTING an existing file is never overwritten.
                    Files.move(temporary, file)
                } finally {
                    // After a successful move this finds nothing to delete. On failure it removes
                    // the partial file, including when the move throws FileAlreadyExistsException,
                    // which respond turns into 409.
                    Files.deleteIfExists(temporary)
                }
            }
            "POST /api/files/mkdir" -> Files.createDirectory(child(target, name))
            "POST /api/files/rename" -> {
                if (target == base && !fullAccess) throw IllegalArgumentException("Корневую папку нельзя переименовать")
                // The new name must be a single entry in the same parent folder, so a rename never
                // moves the entry elsewhere.
                Files.move(target, child(target.parent, name))
            }
            "DELETE /api/files" -> {
                if (target == base && !fullAccess) throw IllegalArgumentException("Корневую папку нельзя удалить")
                // Walked deepest first, so each folder is empty by the time it is deleted.
                Files.walk(target).use { paths -> paths.sorted(Comparator.reverseOrder()).forEach(Files::delete) }
            }
            else -> throw UnsupportedOperationException("Неизвестный запрос")
        }
        // Successful upload, mkdir, rename and delete requests all answer with an empty JSON
        // object.
        return "{}".toByteArray()
    }

    /**
     * Without full access, ids are paths relative to the download folder ("" is the folder
     * itself) and none may leave it; with full access they are absolute paths.
     */
    private fun resolve(base: Path, fullAccess: Boolean, id: String?): Path {
        if (id == null) return base
        if (fullAccess) return Path.of(id).toAbsolutePath().normalize()
        // Say the base is /home/u/Downloads and the id is ../etc. This normalizes to /home/u/etc,
        // fails the check and is answered with 403. Path.startsWith compares whole name elements,
        // so a sibling such as Downloads2 is refused too.
        val resolved = base.resolve(id).normalize()
        if (!resolved.startsWith(base)) throw SecurityException("Путь за пределами папки загрузок")
        return resolved
    }

    // A new name must stay a single entry inside folder: no separators, "." or "..".
    private fun child(folder: Path, name: String): Path {
        // The name "a/b" gives parent folder/a, while ".." and "." normalize away from folder.
        // Each of these fails the parent check and is refused.
        val target = folder.resolve(name).normalize()
        if (name.isBlank() || target.parent != folder) throw IllegalArgumentException("Некорректное имя файла")
        return target
    }

    private fun listing(base: Path, fullAccess: Boolean, directory: Path): ByteArray {
        if (!Files.isDirectory(directory)) throw FileNotFoundException("Папка не найдена")
        // With full access the id is the absolute path. Otherwise it is the path relative to the
        // base joined with '/', so base/a/b becomes a/b.
        fun idOf(path: Path) = if (fullAccess) path.toString() else base.relativize(path).joinToString("/")
        // A null parentId means the client cannot go higher: at the base folder without full
        // access, or at a filesystem root with full access.
        val parentId = when {
            fullAccess -> directory.parent?.let(::idOf)
            directory == base -> null
            else -> idOf(directory.parent)
        }
        // Entries whose attributes cannot be read, for example because they were removed after
        // listing, are dropped rather than failing the whole listing.
        val entries = Files.list(directory).use { paths ->
            paths.toList().mapNotNull { path ->
                runCatching {
                    val folder = Files.isDirectory(path)
                    "{\"id\":${quote(idOf(path))},\"name\":${quote(path.fileName.toString())},\"directory\":$folder," +
                        "\"size\":${if (folder) 0 else Files.size(path)},\"modified\":${Files.getLastModifiedTime(path).toMillis()}}"
                }.getOrNull()
            }
        }
        return ("{\"id\":${quote(idOf(directory))},\"parentId\":${parentId?.let(::quote) ?: "null"}," +
            "\"fullAccess\":$fullAccess,\"entries\":[${entries.joinToString(",")}]}").toByteArray()
    }

    private fun quote(value: String): String = buildString {
        append('"')
        value.forEach { char ->
            when {
                char == '"' || char == '\\' -> append('\\').append(char)
                char < ' ' -> append("\\u%04x".format(char.code))
                else -> append(char)
            }
        }
        append('"')
    }

    /**
     * Sends the handler's body with 200, or the error's message with a status that fits it, so
     * the calling device can show it.
     */
    private fun respond(exchange: HttpExchange, handler: () -> ByteArray) {
        try {
            val (status, body) = try {
                200 to handler()
            } catch (error: Throwable) {
                // Some exceptions have no message, so the class's simple name is sent instead.
                val message = error.message ?: error.javaClass.simpleName
                when (error) {
                    is SecurityException -> 403 to message
                    is FileNotFoundException -> 404 to message
                    is NoSuchFileException -> 404 to "Не найдено: $message"
                    is FileAlreadyExistsException -> 409 to "Уже существует: $message"
                    is UnsupportedOperationException -> 405 to message
                    is IllegalArgumentException, is IllegalStateException -> 400 to message
                    else -> 500 to message
                }.let { (status, text) -> status to text.toByteArray() }
            }
            // A download has already sent its headers and body.
            if (exchange.responseCode != -1) return
            exchange.responseHeaders.set("Content-Type", if (status == 200) "application/json; charset=utf-8" else "text/plain; charset=utf-8")
            // An empty body is sent with length -1, meaning no response body.
            exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
            if (body.isNotEmpty()) exchange.responseBody.write(body)
        } finally {
            // The exchange is closed even when writing the headers or body throws.
            exchange.close()
        }
    }
}
