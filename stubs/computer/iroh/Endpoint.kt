// Stand-in for the iroh library (computer.iroh), which Maven Central does not serve. An endpoint is a
// TCP listener on this machine at the address the system property "filepulse.p2p.bindAddress" names
// (127.0.0.1 by default); its ticket carries that address. No relay server is contacted: the relay URL
// is only the configured one, or the default mode's name.
package computer.iroh

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible

private const val DEFAULT_RELAY_URL = "https://default-relay.invalid/"
private const val TICKET_KIND = "endpoint"

class RelayMode private constructor(internal val url: String) {
    companion object {
        fun defaultMode() = RelayMode(DEFAULT_RELAY_URL)
        /**
         * Only the first URL is kept in this stub, whereas the library's custom mode uses every
         * relay listed.
         */
        fun customFromUrls(urls: List<String>) = RelayMode(urls.first())
    }
}

class EndpointOptions(val alpns: List<ByteArray>, val relayMode: RelayMode)

class EndpointAddr internal constructor(
    internal val id: String,
    internal val host: String,
    internal val port: Int,
    private val relayUrl: String?,
) : AutoCloseable {
    fun relayUrl(): String? = relayUrl
    override fun close() {}
}

/** "endpoint" followed by the base64url form of "id|host|port|relay". */
class EndpointTicket private constructor(private val addr: EndpointAddr) : AutoCloseable {
    fun endpointAddr() = addr
    override fun toString() = TICKET_KIND + Base64.getUrlEncoder().withoutPadding()
        .encodeToString("${addr.id}|${addr.host}|${addr.port}|${addr.relayUrl().orEmpty()}".encodeToByteArray())
    override fun close() {}

    companion object {
        fun fromAddr(addr: EndpointAddr) = EndpointTicket(addr)

        fun fromString(value: String): EndpointTicket {
            if (!value.startsWith(TICKET_KIND)) throw IllegalArgumentException("invalid ticket: wrong prefix, expected $TICKET_KIND")
            val fields = try {
                Base64.getUrlDecoder().decode(value.removePrefix(TICKET_KIND)).decodeToString().split('|')
            } catch (e: IllegalArgumentException) {
                throw IllegalArgumentException("invalid ticket: ${e.message}", e)
            }
            val port = fields.getOrNull(2)?.toIntOrNull()
            if (fields.size != 4 || port == null) throw IllegalArgumentException("invalid ticket: unexpected contents")
            return EndpointTicket(EndpointAddr(fields[0], fields[1], port, fields[3].ifEmpty { null }))
        }
    }
}

class Endpoint private constructor(
    private val server: ServerSocket,
    private val options: EndpointOptions,
) : AutoCloseable {
    /**
     * The id is a random string that the handshake only compares as text. In the library, an
     * endpoint's id is its public key and peers are authenticated by it.
     */
    private val id = UUID.randomUUID().toString()
    private val incoming = LinkedBlockingQueue<Any>()
    // Connections and dials in progress, all ended when the endpoint closes.
    private val open = ConcurrentHashMap.newKeySet<AutoCloseable>()

    init {
        thread(isDaemon = true, name = "iroh-stand-in-accept") {
            try {
                while (true) incoming.put(Incoming(server.accept(), this))
            } catch (e: IOException) {
                incoming.put(e)
            }
        }
    }

    fun addr(): EndpointAddr {
        val bound = server.inetAddress
        val host = if (bound.isAnyLocalAddress) InetAddress.getLocalHost().hostAddress else bound.hostAddress
        return EndpointAddr(id, host, server.localPort, options.relayMode.url)
    }

    /** There is no relay to reach, so a bound endpoint is online at once. */
    suspend fun online() {}

    /** Null once the endpoint is closed. */
    suspend fun acceptNext(): Incoming? = runInterruptible(Dispatchers.IO) {
        val next = incoming.take()
        if (next !is Incoming) incoming.put(next)
        next as? Incoming
    }

    suspend fun connect(addr: EndpointAddr, alpn: ByteArray): Connection = runInterruptible(Dispatchers.IO) {
        val socket = try {
            Socket(addr.host, addr.port)
        } catch (e: IOException) {
            throw IOException("connecting failed: ${e.message}", e)
        }
        open += socket
        val started = System.nanoTime()
        val refusal = try {
            val output = DataOutputStream(socket.getOutputStream())
            output.writeUTF(addr.id)
            output.writeInt(alpn.size)
            output.write(alpn)
            output.flush()
            // An empty reply takes the connection; the third leg lets the accepting side time a round trip too.
            DataInputStream(socket.getInputStream()).readUTF().also { if (it.isEmpty()) output.writeByte(0) }
        } catch (e: IOException) {
            "connection lost: ${e.message ?: e.javaClass.simpleName}"
        } finally {
            open -= socket
        }
        if (refusal.isNotEmpty()) {
            socket.close()
            throw IOException("connecting failed: $refusal")
        }
        register(socket, true, started)
    }

    /** Answers the dialer's handshake on [socket]; the reply is empty when the connection is taken. */
    internal fun handshake(socket: Socket): Accepting {
        val input = DataInputStream(socket.getInputStream())
        val output = DataOutputStream(socket.getOutputStream())
        val peerWants = input.readUTF()
        val alpn = ByteArray(input.readInt()).also(input::readFully)
        val refusal = when {
            peerWants != id -> "remote endpoint id mismatch"
            options.alpns.none(alpn::contentEquals) -> "peer doesn't support any known protocol"
            else -> ""
        }
        val started = System.nanoTime()
        output.writeUTF(refusal)
        output.flush()
        if (refusal.isNotEmpty()) throw IOException("handshake failed: $refusal")
        input.readByte()
        return Accepting(alpn, register(socket, false, started))
    }

    private fun register(socket: Socket, dialer: Boolean, started: Long): Connection =
        Connection(socket, dialer, (System.nanoTime() - started) / 1_000_000) { open -= it }.also { open += it }

    suspend fun shutdown() = close()

    override fun close() {
        runCatching { server.close() }
        open.toList().forEach { runCatching { it.close() } }
    }

    companion object {
        suspend fun bind(options: EndpointOptions): Endpoint = runInterruptible(Dispatchers.IO) {
            val address = InetAddress.getByName(System.getProperty("filepulse.p2p.bindAddress", "127.0.0.1"))
            Endpoint(ServerSocket(0, 50, address), options)
        }
    }
}

class Incoming internal constructor(private val socket: Socket, private val endpoint: Endpoint) : AutoCloseable {
    @Volatile
    private var accepted = false

    suspend fun accept(): Accepting = runInterruptible(Dispatchers.IO) {
        try {
            endpoint.handshake(socket).also { accepted = true }
        } catch (e: IOException) {
            socket.close()
            throw e
        }
    }

    override fun close() {
        if (!accepted) runCatching { socket.close() }
    }
}

class Accepting internal constructor(private val alpn: ByteArray, private val connection: Connection) : AutoCloseable {
    suspend fun alpn(): ByteArray = alpn
    suspend fun connect(): Connection = connection
    override fun close() {}
}
