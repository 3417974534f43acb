package com.elnedex.filepulse.desktop

import computer.iroh.Connection
import computer.iroh.Endpoint
import computer.iroh.EndpointOptions
import computer.iroh.PathSnapshot
import computer.iroh.RecvStream
import computer.iroh.RelayMode
import java.net.URI
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.withTimeoutOrNull

class DesktopP2pTransfer(
    private val customRelayUrl: () -> String? = { null },
    private val onDiagnostic: (String) -> Unit = {},
) {
    // Volatile because diagnostics may be emitted from coroutines on other threads.
    @Volatile
    private var stage = ""

    @Volatile
    private var route = ""

    // Reads exactly four bytes as a big-endian signed int; the peer must write in network order.
    private suspend fun readInt(recv: RecvStream): Int =
        ByteBuffer.wrap(recv.readExact(4u))
            .order(ByteOrder.BIG_ENDIAN)
            .getInt()

    private suspend fun readLong(recv: RecvStream): Long =
        ByteBuffer.wrap(recv.readExact(8u))
            .order(ByteOrder.BIG_ENDIAN)
            .getLong()

    private suspend fun readString(recv: RecvStream): String {
        val size = readInt(recv)
        // Rejects negative lengths and anything over 64 KiB before reading, so a corrupt prefix
        // cannot trigger a huge allocation.
        require(size in 0..MAX_STRING_BYTES) { "Некорректные метаданные P2P" }
        return recv.readExact(size.toUInt()).decodeToString()
    }

    // Accepts both "filepulse-p2p://" and "filepulse-p2p:" forms of a ticket.
    private fun normalizeTicket(raw: String): String {
        val trimmed = raw.trim()
            .removePrefix(TICKET_PREFIX)
            .removePrefix("filepulse-p2p:")
        // Strips leading slashes left over when the "filepulse-p2p:" form is followed by extra
        // slashes.
        return trimmed.trimStart('/')
    }

    private suspend fun bindRelayEndpoint(): Endpoint {
        // A blank setting counts as absent and selects the default public relays.
        val customRelay = customRelayUrl()?.trim()?.takeIf(String::isNotBlank)
        val relayMode = if (customRelay == null) {
            RelayMode.defaultMode()
        } else {
            RelayMode.customFromUrls(listOf(normalizeRelayUrl(customRelay)))
        }
        diagnostic(if (customRelay == null) "relay-mode=public" else "relay-mode=custom")
        return Endpoint.bind(EndpointOptions(alpns = listOf(ALPN), relayMode = relayMode))
    }

    private fun normalizeRelayUrl(value: String): String {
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
        // A timeout yields null, which counts as offline, so a relay that never responds fails
        // here after one minute instead of hanging.
        val online = withTimeoutOrNull(RELAY_READY_TIMEOUT_MS) { endpoint.awaitOnline() } == true
        require(online) { "Не удалось подключиться к P2P relay. Проверьте интернет-соединение и повторите попытку" }
        endpoint.addr().use { address ->
            val relay = address.relayUrl()
            require(!relay.isNullOrBlank()) {
                "P2P relay недоступен. Передача между разными сетями сейчас невозможна"
            }
            // Resets the route line, so path details from any earlier attempt are dropped.
            route = "relay=$relay; path=pending"
            diagnostic("relay-ready")
        }
    }

    private fun captureRoute(
        connection: Connection,
        event: String,
    ) {
        // Each capture appends to the previous route text instead of replacing it, so repeated
        // events make the string grow; any failure while reading paths is recorded by exception
        // class name instead of thrown.
        route = runCatching {
            val paths = connection.paths()
            // Falls back to the first path when none is marked selected, so the route line still
            // reports an address early in the connection.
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
        onDiagnostic("stage=$stage; $route; event=$event")
    }

    companion object {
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
        private const val MAX_REQUEST_EXTENSION_BYTES = 16
        private const val MAX_ACK_MESSAGE_BYTES = 4096
        private const val ACK_SUCCESS = 0
        private const val ACK_FAILURE = 1
        private const val CANCEL_ERROR_CODE = 1uL
    }
}
