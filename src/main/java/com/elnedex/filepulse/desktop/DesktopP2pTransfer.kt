/*
 * Moves files between two peers over an iroh connection that must have a relay. share binds an
 * endpoint, hands out a ticket and serves the first receiver that connects, while receive dials
 * that ticket and stores the files under a destination folder. Both sides use one bidirectional
 * stream: the receiver writes a request magic, optionally followed by an acknowledgement
 * capability, and the sender answers with a session of length-prefixed file headers, contents and
 * SHA-256 digests. When the capability was sent, the receiver reports a status on a unidirectional
 * stream. The volatile endpoint and connection fields let cancel close a running transfer, and
 * stage and route prefix every diagnostic line.
 */
package com.elnedex.filepulse.desktop

import computer.iroh.Connection
import computer.iroh.Endpoint
import computer.iroh.EndpointOptions
import computer.iroh.EndpointTicket
import computer.iroh.PathSnapshot
import computer.iroh.RecvStream
import computer.iroh.RelayMode
import computer.iroh.SendStream
import java.net.URI
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.security.MessageDigest
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull

/**
 * customRelayUrl is read on every bind, so a changed setting applies to the next transfer.
 * onDiagnostic receives one line per event.
 */
class DesktopP2pTransfer(
    private val customRelayUrl: () -> String? = { null },
    private val onDiagnostic: (String) -> Unit = {},
) {
    // Set right after binding and cleared in the finally blocks, so cancel only reaches an
    // endpoint while a transfer holds it.
    @Volatile
    private var activeEndpoint: Endpoint? = null

    // Set only once the handshake completes, so a cancel before that point closes just the
    // endpoint.
    @Volatile
    private var activeConnection: Connection? = null

    // Never reset to "idle" after a transfer, so later diagnostics keep the last stage until a new
    // one starts.
    @Volatile
    private var stage: String = "idle"

    // requireRelay resets this for each transfer and captureRoute then appends the chosen path.
    @Volatile
    private var route: String = "route=not-connected"

    // Items are validated before binding, so bad input needs no network setup. The result counts
    // items and sums their declared sizes, not the bytes actually read.
    suspend fun share(
        items: List<DesktopSendItem>,
        onTicketReady: (String) -> Unit,
        onProgress: (DesktopSendItem, Long, Long) -> Unit,
    ): TransferSummary {
        require(items.isNotEmpty()) { "Выберите хотя бы один файл или папку" }
        require(items.size <= MAX_FILE_COUNT) { "Слишком много файлов для одной передачи" }
        require(items.all { it.sizeBytes >= 0 }) { "Не удалось определить размер файла" }
        stage = "binding-relay"
        val endpoint = bindRelayEndpoint()
        activeEndpoint = endpoint
        try {
            requireRelay(endpoint)
            // The ticket is TICKET_PREFIX plus the iroh ticket text, which normalizeTicket strips
            // again on the receiving side.
            val ticket = endpoint.addr().use { address ->
                EndpointTicket.fromAddr(address).use { endpointTicket ->
                    "filepulse-p2p://$endpointTicket"
                }
            }
            diagnostic("ticket-ready")
            onTicketReady(ticket)
            stage = "waiting-for-receiver"
            // Only the first incoming connection is served; after thirty minutes withTimeout
            // throws a cancellation exception.
            val incoming = withTimeout(WAIT_FOR_RECEIVER_TIMEOUT_MS) { endpoint.acceptIncoming() }
            incoming.use { request ->
                request.accept().use { accepting ->
                    require(accepting.alpn().contentEquals(ALPN)) {
                        "Получатель использует несовместимый P2P-протокол"
                    }
                    accepting.connect().use { connection ->
                        activeConnection = connection
                        captureRoute(connection, "receiver-connected")
                        stage = "sending"
                        connection.acceptBi().use { stream ->
                            // The receiver may append an acknowledgement capability after the request magic.
                            val supportsAcknowledgement = stream.recv().use { requestStream ->
                                val requestBytes = requestStream.readExact(REQUEST_MAGIC.size.toUInt())
                                require(requestBytes.contentEquals(REQUEST_MAGIC)) { "Получен некорректный запрос P2P" }
                                requestStream.readToEnd(MAX_REQUEST_EXTENSION_BYTES.toUInt()).contentEquals(REQUEST_ACK_CAPABILITY)
                            }
                            stream.send().use { sender ->
                                sendSession(sender, items, onProgress)
                            }
                            // With acknowledgement, share returns only after the receiver has
                            // checked every digest, and a nonzero status becomes an exception.
                            if (supportsAcknowledgement) {
                                awaitAcknowledgement(connection)
                            }
                        }
                    }
                }
            }
            return TransferSummary(items.size, items.sumOf { it.sizeBytes })
        } catch (error: Throwable) {
            diagnostic("failed: ${error.javaClass.simpleName}: ${error.message.orEmpty()}")
            throw error
        } finally {
            activeConnection = null
            activeEndpoint = null
            runCatching { endpoint.shutdown() }
            endpoint.close()
        }
    }

    // Returns the count and total bytes read from the session header once every file is verified
    // and moved into place.
    suspend fun receive(
        rawTicket: String,
        destination: Path,
        onConnected: () -> Unit,
        onFileStarted: (relativePath: String, expectedBytes: Long) -> Unit,
        onProgress: (relativePath: String, transferredBytes: Long, expectedBytes: Long) -> Unit
    ): TransferSummary {
        val ticket = normalizeTicket(rawTicket)
        require(ticket.isNotBlank()) { "Введите P2P-код отправителя" }
        // root is absolute and normalized, so the startsWith check in receiveSession compares
        // paths of the same form.
        val root = destination.toAbsolutePath().normalize()
        Files.createDirectories(root)
        require(Files.isDirectory(root)) { "Выбранная папка сохранения недоступна" }
        stage = "binding-relay"
        val receiveEndpoint = bindRelayEndpoint()
        activeEndpoint = receiveEndpoint
        try {
            requireRelay(receiveEndpoint)
            stage = "connecting-to-sender"
            // A malformed ticket throws here, before any connection attempt.
            EndpointTicket.fromString(ticket).use { peerTicket ->
                peerTicket.endpointAddr().use { peerAddress ->
                    diagnostic("peer-ticket relay=${peerAddress.relayUrl() ?: "none"}")
                    receiveEndpoint.connect(peerAddress, ALPN).use {
                        activeConnection = it
                        captureRoute(it, "sender-connected")
                        stage = "receiving"
                        // onConnected fires before any file data arrives.
                        onConnected()
                        val summary = it.openBi().use { request ->
                            request.send().use { sender ->
                                sender.writeAll(REQUEST_MAGIC + REQUEST_ACK_CAPABILITY)
                                sender.finish()
                            }
                            try {
                                val result = request.recv().use { receiver ->
                                    receiveSession(receiver, root, onFileStarted, onProgress)
                                }
                                // The success status is sent only after receiveSession has moved
                                // every file into place.
                                sendAcknowledgement(it, error = null)
                                result
                            } catch (error: Throwable) {
                                // Report the failure to the sender, then rethrow the original error.
                                runCatching { sendAcknowledgement(it, error) }
                                throw error
                            }
                        }
                        // Returning from inside the use blocks closes the streams and connection,
                        // then the finally below runs.
                        return summary
                    }
                }
            }
        } catch (error: Throwable) {
            diagnostic("failed: ${error::class.java.simpleName}: ${error.message.orEmpty()}")
            throw error
        } finally {
            activeConnection = null
            activeEndpoint = null
            runCatching { receiveEndpoint.shutdown() }
            receiveEndpoint.close()
        }
    }

    // The connection is closed with CANCEL_ERROR_CODE and the reason "cancelled". A running share
    // or receive then fails, and its finally still calls shutdown and close on its own reference.
    fun cancel() {
        runCatching { activeConnection?.close(CANCEL_ERROR_CODE, "cancelled".encodeToByteArray()) }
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
        // Every integer on the wire is big-endian, and the version must equal PROTOCOL_VERSION on
        // the receiving side.
        sender.writeAll(SESSION_MAGIC)
        writeInt(sender, PROTOCOL_VERSION)
        writeInt(sender, items.size)
        items.forEach { item ->
            writeString(sender, safeRelativePath(item.relativePath))
            writeString(sender, item.mimeType ?: "")
            writeLong(sender, item.sizeBytes)
            val digest = MessageDigest.getInstance("SHA-256")
            var sent = 0L
            Files.newInputStream(item.path).use { input ->
                val buffer = ByteArray(BUFFER_SIZE)
                // Exactly sizeBytes are sent. For 1,300,000 bytes with a 524,288-byte buffer the
                // reads are 524,288, 524,288 and 251,424. Bytes added after sizing are ignored,
                // and a shorter file hits read < 0.
                while (sent < item.sizeBytes) {
                    currentCoroutineContext().ensureActive()
                    val read = input.read(buffer, 0, minOf(buffer.size.toLong(), item.sizeBytes - sent).toInt())
                    if (read < 0) throw IllegalStateException("Файл ${item.displayName} изменился во время передачи")
                    // A full buffer is passed without copying; a partial read is copied so that
                    // only the read bytes are hashed and sent.
                    val chunk = if (read == buffer.size) buffer else buffer.copyOf(read)
                    digest.update(chunk)
                    withTimeout(CHUNK_IO_TIMEOUT_MS) { sender.writeAll(chunk) }
                    sent += read
                    onProgress(item, sent, item.sizeBytes)
                }
            }
            sender.writeAll(digest.digest())
        }
        // finish marks the end of the session for the receiver.
        sender.finish()
    }

    /**
     * Reads the session header, then for each file its header, contents and SHA-256 digest,
     * and stores the files under [root]. Each destination path must stay inside [root].
     */
    private suspend fun receiveSession(
        receiver: RecvStream,
        root: Path,
        onFileStarted: (String, Long) -> Unit,
        onProgress: (String, Long, Long) -> Unit,
    ): TransferSummary {
        require(receiver.readExact(SESSION_MAGIC.size.toUInt()).contentEquals(SESSION_MAGIC)) {
            "Отправитель использует неизвестный P2P-протокол"
        }
        require(readInt(receiver) == PROTOCOL_VERSION) { "Версии P2P-протокола FilePulse не совпадают" }
        val count = readInt(receiver)
        // A count of zero is rejected, as is any count above MAX_FILE_COUNT.
        require(count in 1..MAX_FILE_COUNT) { "Некорректное количество файлов" }
        var totalBytes = 0L
        repeat(count) {
            val relativePath = safeRelativePath(readString(receiver))
            // The second string of the file header is not used on this side.
            readString(receiver)
            val size = readLong(receiver)
            require(size >= 0L) { "Некорректный размер файла $relativePath" }
            // addExact throws ArithmeticException instead of wrapping when the sizes overflow a
            // Long.
            totalBytes = Math.addExact(totalBytes, size)
            // Called before the containment and collision checks, with the sanitized path and not
            // the final file name.
            onFileStarted(relativePath, size)
            val requested = root.resolve(relativePath).normalize()
            // For a root /dl and "a/b.txt" the result is /dl/a/b.txt; any resolved path outside
            // root is rejected.
            require(requested.startsWith(root)) { "Недопустимый путь файла" }
            Files.createDirectories(requested.parent)
            // An existing file is never overwritten; a numbered name is chosen instead.
            val target = uniqueTarget(requested)
            // Data goes to a side file first and is moved into place only after the digest matches.
            val partial = target.resolveSibling("${target.fileName}.filepulse-part")
            val digest = MessageDigest.getInstance("SHA-256")
            var received = 0L
            try {
                Files.newOutputStream(partial).use { output ->
                    while (received < size) {
                        currentCoroutineContext().ensureActive()
                        // Each read asks for at most CHUNK_BYTES, and readExact returns exactly
                        // that many bytes, so received ends equal to size.
                        val wanted = minOf(CHUNK_BYTES.toLong(), size - received).toInt().toUInt()
                        val chunk = withTimeout(CHUNK_IO_TIMEOUT_MS) { receiver.readExact(wanted) }
                        output.write(chunk)
                        digest.update(chunk)
                        received += chunk.size.toLong()
                        onProgress(relativePath, received, size)
                    }
                }
                // The digest is read after the output stream is closed, so the data on disk is
                // complete when compared.
                val expectedDigest = receiver.readExact(SHA256_BYTES.toUInt())
                require(MessageDigest.isEqual(expectedDigest, digest.digest())) {
                    "Проверка целостности файла $relativePath не пройдена"
                }
                try {
                    Files.move(partial, target, StandardCopyOption.ATOMIC_MOVE)
                } catch (e: AtomicMoveNotSupportedException) {
                    // The fallback move has no REPLACE_EXISTING, so it throws if the target
                    // appeared after uniqueTarget checked.
                    Files.move(partial, target)
                }
            } catch (error: Throwable) {
                Files.deleteIfExists(partial)
                throw error
            }
        }
        return TransferSummary(count, totalBytes)
    }

    // The receiver answers on a unidirectional stream: ACK_MAGIC, a status code (0 = success) and a message.
    // The whole acknowledgement exchange, including accepting the stream, is bounded by the timeout.
    private suspend fun awaitAcknowledgement(connection: Connection) {
        withTimeout(ACK_TIMEOUT_MS) {
            connection.acceptUni().use { stream ->
                val magic = stream.readExact(ACK_MAGIC.size.toUInt())
                require(magic.contentEquals(ACK_MAGIC)) { "Ответ получателя повреждён" }
                val status = readInt(stream)
                val message = readString(stream)
                // A nonzero status throws IllegalArgumentException with the receiver's message, or a
                // generic one when that message is blank.
                require(status == ACK_SUCCESS) { message.ifBlank { "Получатель не подтвердил передачу" } }
            }
        }
    }

    // Status is ACK_FAILURE whenever error is present. take limits the message to 4,096
    // characters, which encode to well under MAX_STRING_BYTES. waitClosed bounds how long the
    // stream waits to be closed.
    private suspend fun sendAcknowledgement(connection: Connection, error: Throwable?) {
        connection.openUni().use { acknowledgement ->
            acknowledgement.writeAll(ACK_MAGIC)
            writeInt(acknowledgement, if (error == null) ACK_SUCCESS else ACK_FAILURE)
            writeString(acknowledgement, error?.message.orEmpty().take(MAX_ACK_MESSAGE_BYTES))
            acknowledgement.finish()
            withTimeout(ACK_TIMEOUT_MS) { acknowledgement.waitClosed() }
        }
    }

    // Examples: "report.pdf" becomes "report (1).pdf", "archive.tar.gz" becomes "archive.tar
    // (1).gz", and ".bashrc" becomes ".bashrc (1)" because a leading dot is not a suffix.
    private fun uniqueTarget(requested: Path): Path {
        if (!Files.exists(requested)) return requested
        val name = requested.fileName.toString()
        val dot = name.lastIndexOf('.')
        val base = if (dot > 0) name.substring(0, dot) else name
        val suffix = if (dot > 0) name.substring(dot) else ""
        var index = 1
        while (true) {
            val value = requested.resolveSibling("$base ($index)$suffix")
            if (!Files.exists(value)) return value
            index += 1
        }
    }

    // Normalises separators and rejects empty, dot and drive-like segments.
    internal fun safeRelativePath(raw: String): String {
        val normalized = raw.replace('\\', '/').trim('/').ifBlank { "file" }
        require(normalized.length <= MAX_PATH_LENGTH) { "Слишком длинное имя файла" }
        require(
            normalized.split('/').none {
                it.isBlank() || it == "." || it == ".." || it.contains(':')
            }
        ) { "Недопустимый путь файла" }
        return normalized
    }

    // The value is written as a fixed 4-byte big-endian field, which readInt reads back.
    private suspend fun writeInt(stream: SendStream, value: Int) {
        stream.writeAll(ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(value).array())
    }

    private suspend fun writeLong(stream: SendStream, value: Long) {
        stream.writeAll(ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN).putLong(value).array())
    }

    // The prefix counts UTF-8 bytes, not characters, and the 64 KiB cap matches the one readString
    // enforces.
    private suspend fun writeString(stream: SendStream, value: String) {
        val bytes = value.encodeToByteArray()
        require(bytes.size <= MAX_STRING_BYTES) { "Слишком длинные метаданные файла" }
        writeInt(stream, bytes.size)
        stream.writeAll(bytes)
    }

    private suspend fun readInt(recv: RecvStream): Int =
        ByteBuffer.wrap(recv.readExact(4u))
            .order(ByteOrder.BIG_ENDIAN)
            .getInt()

    private suspend fun readLong(recv: RecvStream): Long =
        ByteBuffer.wrap(recv.readExact(8u))
            .order(ByteOrder.BIG_ENDIAN)
            .getLong()

    // Negative or oversized lengths are rejected before any bytes are read.
    private suspend fun readString(recv: RecvStream): String {
        val size = readInt(recv)
        require(size in 0..MAX_STRING_BYTES) { "Некорректные метаданные P2P" }
        return recv.readExact(size.toUInt()).decodeToString()
    }

    // Accepts both "filepulse-p2p://" and "filepulse-p2p:" forms of a ticket.
    private fun normalizeTicket(raw: String): String {
        val trimmed = raw.trim()
            .removePrefix(TICKET_PREFIX)
            .removePrefix("filepulse-p2p:")
        return trimmed.trimStart('/')
    }

    private suspend fun bindRelayEndpoint(): Endpoint {
        // A blank custom URL counts as none, so the default relay mode is used.
        val customRelay = customRelayUrl()?.trim()?.takeIf(String::isNotBlank)
        val relayMode = if (customRelay == null) {
            RelayMode.defaultMode()
        } else {
            RelayMode.customFromUrls(listOf(normalizeRelayUrl(customRelay)))
        }
        diagnostic(if (customRelay == null) "relay-mode=public" else "relay-mode=custom")
        // Only ALPN is offered, which is why share can reject connections using any other
        // protocol.
        return Endpoint.bind(EndpointOptions(alpns = listOf(ALPN), relayMode = relayMode))
    }

    private fun normalizeRelayUrl(value: String): String {
        // A malformed URI throws URISyntaxException. A missing scheme makes equals return false,
        // which fails the require.
        val parsed = URI(value.trim())
        require(parsed.scheme.equals("https", true) && !parsed.host.isNullOrBlank()) {
            "Адрес собственного relay должен иметь вид https://relay.example.com/"
        }
        require(parsed.userInfo == null && parsed.fragment == null) {
            "Адрес relay не должен содержать логин, пароль или фрагмент"
        }
        return value.trim().trimEnd('/') + "/"
    }

    private suspend fun requireRelay(endpoint: Endpoint) {
        // A timeout yields null, which counts as offline just like a false result.
        val online = withTimeoutOrNull(RELAY_READY_TIMEOUT_MS) { endpoint.awaitOnline() } == true
        require(online) { "Не удалось подключиться к P2P relay. Проверьте интернет-соединение и повторите попытку" }
        endpoint.addr().use { address ->
            val relay = address.relayUrl()
            // Being online is not enough: the endpoint's own address must also carry a relay URL.
            require(!relay.isNullOrBlank()) {
                "P2P relay недоступен. Передача между разными сетями сейчас невозможна"
            }
            route = "relay=$relay; path=pending"
            diagnostic("relay-ready")
        }
    }

    private fun captureRoute(
        connection: Connection,
        event: String,
    ) {
        // The selected path is preferred, then the first path. Any error from paths() becomes a
        // path-error suffix instead of failing the transfer.
        route = runCatching {
            val paths = connection.paths()
            val path = paths.firstOrNull(PathSnapshot::isSelected) ?: paths.firstOrNull()
            when {
                path == null -> "$route; path=unknown"
                path.isRelay() -> "$route; selected=relay; remote=${path.remoteAddr}; rtt=${path.rttMs}ms"
                path.isIp() -> "$route; selected=direct; remote=${path.remoteAddr}; rtt=${path.rttMs}ms"
                else -> "$route; selected=other; remote=${path.remoteAddr}; rtt=${path.rttMs}ms"
            }
        }.getOrElse { error ->
            "$route; path-error=${error.javaClass.simpleName}"
        }
        diagnostic(event)
    }

    private fun diagnostic(event: String) {
        // Every line has the form "stage=…; route; event=…".
        onDiagnostic("stage=$stage; $route; event=$event")
    }

    companion object {
        /**
         * CHUNK_BYTES and BUFFER_SIZE are equal, but readExact does not depend on the sender's
         * write sizes.
         */
        private const val CHUNK_BYTES = 512 * 1024
        private val ALPN = "filepulse/p2p/1".encodeToByteArray()
        private val REQUEST_MAGIC = "FPGET001".encodeToByteArray()
        private val REQUEST_ACK_CAPABILITY = "ACK1".encodeToByteArray()
        private val SESSION_MAGIC = "FILEP2P1".encodeToByteArray()
        private val ACK_MAGIC = "FPACK001".encodeToByteArray()
        private const val TICKET_PREFIX = "filepulse-p2p://"
        private const val PROTOCOL_VERSION = 1
        private const val BUFFER_SIZE = 512 * 1024
        private const val SHA256_BYTES = 32
        private const val MAX_FILE_COUNT = 10_000
        private const val MAX_STRING_BYTES = 64 * 1024
        private const val MAX_PATH_LENGTH = 4096
        private const val RELAY_READY_TIMEOUT_MS = 60_000L
        private const val WAIT_FOR_RECEIVER_TIMEOUT_MS = 30 * 60_000L
        private const val CHUNK_IO_TIMEOUT_MS = 120_000L
        private const val ACK_TIMEOUT_MS = 120_000L
        /**
         * Bounds the readToEnd after the request magic, so the request cannot grow past this many
         * extra bytes.
         */
        private const val MAX_REQUEST_EXTENSION_BYTES = 16
        private const val MAX_ACK_MESSAGE_BYTES = 4096
        private const val ACK_SUCCESS = 0
        private const val ACK_FAILURE = 1
        /**
         * An unsigned long because the connection's close method takes the error code in that
         * form.
         */
        private const val CANCEL_ERROR_CODE = 1uL
    }
}
