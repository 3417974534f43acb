// Stand-in for the iroh library's connection and streams (computer.iroh), which Maven Central does not
// serve. One connection is one TCP socket on this machine; its streams travel over it as frames
// (type, stream id, length, bytes), and closing, stopping and a lost peer fail reads and writes as
// the library would.
package computer.iroh

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.Socket
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.thread
import kotlin.concurrent.withLock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible

private const val OPEN_BI = 1
private const val OPEN_UNI = 2
private const val DATA = 3
private const val FIN = 4
private const val STOP = 5
private const val CLOSE = 6

// Bytes a stream buffers before the connection stops reading the socket, so TCP holds the sender back.
private const val RECEIVE_WINDOW = 4 * 1024 * 1024

/** The stand-in has one path, the direct TCP one. */
class PathSnapshot internal constructor(val remoteAddr: String, val rttMs: Long) {
    fun isSelected() = true
    fun isRelay() = false
    fun isIp() = true
}

class Connection internal constructor(
    private val socket: Socket,
    dialer: Boolean,
    private val rttMs: Long,
    private val onClosed: (Connection) -> Unit,
) : AutoCloseable {
    private val input = DataInputStream(BufferedInputStream(socket.getInputStream()))
    private val output = DataOutputStream(BufferedOutputStream(socket.getOutputStream()))
    private val writeLock = ReentrantLock()
    private var nextId = if (dialer) 0 else 1
    private val receiving = ConcurrentHashMap<Int, RecvStream>()
    private val sending = ConcurrentHashMap<Int, SendStream>()
    private val incomingBi = LinkedBlockingQueue<Any>()
    private val incomingUni = LinkedBlockingQueue<Any>()

    /** Why the connection ended; null while it is open. */
    @Volatile
    internal var error: IOException? = null
        private set

    init {
        thread(isDaemon = true, name = "iroh-stand-in-connection") { readFrames() }
    }

    private fun readFrames() {
        try {
            while (true) {
                val type = input.readByte().toInt()
                val id = input.readInt()
                val payload = ByteArray(input.readInt()).also(input::readFully)
                when (type) {
                    OPEN_BI -> incomingBi.put(BiStream(sendStream(id), recvStream(id)))
                    OPEN_UNI -> incomingUni.put(recvStream(id))
                    DATA -> receiving[id]?.push(payload)
                    FIN -> receiving[id]?.push(null)
                    STOP -> sending[id]?.stop()
                    CLOSE -> return fail(
                        "connection lost: application closed by peer (code ${ByteBuffer.wrap(payload).long}: " +
                            "${payload.decodeToString(8)})"
                    )
                }
            }
        } catch (e: IOException) {
            fail("connection lost: ${e.message ?: e.javaClass.simpleName}")
        }
    }

    private fun sendStream(id: Int) = SendStream(this, id).also { sending[id] = it }

    private fun recvStream(id: Int) = RecvStream(this, id).also { receiving[id] = it }

    private fun fail(reason: String) {
        synchronized(this) {
            if (error != null) return
            error = IOException(reason)
        }
        runCatching { socket.close() }
        receiving.values.forEach(RecvStream::wake)
        sending.values.forEach(SendStream::wake)
        incomingBi.put(error!!)
        incomingUni.put(error!!)
        onClosed(this)
    }

    internal fun send(type: Int, id: Int, payload: ByteArray = ByteArray(0)) {
        error?.let { throw IOException(it.message, it) }
        writeLock.withLock { frame(type, id, payload) }
    }

    private fun frame(type: Int, id: Int, payload: ByteArray) {
        output.writeByte(type)
        output.writeInt(id)
        output.writeInt(payload.size)
        output.write(payload)
        output.flush()
    }

    @Synchronized
    private fun newId() = nextId.also { nextId += 2 }

    suspend fun openBi(): BiStream = runInterruptible(Dispatchers.IO) {
        val id = newId()
        // In this stub the peer's acceptBi returns as soon as this frame arrives, before anything
        // is written. In the library, a newly opened QUIC stream reaches the peer only once data
        // is sent on it.
        BiStream(sendStream(id), recvStream(id)).also { send(OPEN_BI, id) }
    }

    suspend fun openUni(): SendStream = runInterruptible(Dispatchers.IO) {
        val id = newId()
        sendStream(id).also { send(OPEN_UNI, id) }
    }

    suspend fun acceptBi(): BiStream = next(incomingBi) as BiStream

    suspend fun acceptUni(): RecvStream = next(incomingUni) as RecvStream

    private suspend fun next(queue: LinkedBlockingQueue<Any>): Any = runInterruptible(Dispatchers.IO) {
        val item = queue.take()
        if (item is IOException) {
            queue.put(item)
            throw IOException(item.message, item)
        }
        item
    }

    /**
     * The round-trip time is measured once during the handshake and never changes here, while the
     * library keeps updating its estimate for the connection.
     */
    fun paths(): List<PathSnapshot> = listOf(PathSnapshot(socket.remoteSocketAddress.toString(), rttMs))

    fun close(errorCode: ULong, reason: ByteArray) {
        if (error != null) return
        // A writer blocked on a full socket holds the lock; the peer then sees the socket drop instead.
        if (writeLock.tryLock()) {
            try {
                runCatching { frame(CLOSE, 0, ByteBuffer.allocate(8).putLong(errorCode.toLong()).array() + reason) }
            } finally {
                writeLock.unlock()
            }
        }
        fail("connection lost: locally closed (code $errorCode: ${reason.decodeToString()})")
    }

    override fun close() = close(0u, ByteArray(0))
}

class BiStream internal constructor(private val send: SendStream, private val recv: RecvStream) : AutoCloseable {
    fun send() = send
    fun recv() = recv

    override fun close() {
        send.close()
        recv.close()
    }
}

class SendStream internal constructor(private val connection: Connection, private val id: Int) : AutoCloseable {
    private val lock = ReentrantLock()
    private val changed = lock.newCondition()

    @Volatile
    private var finished = false

    @Volatile
    private var stopped = false

    suspend fun writeAll(buf: ByteArray) = runInterruptible(Dispatchers.IO) {
        if (stopped) throw IOException("write error: stream stopped by peer")
        connection.send(DATA, id, buf)
    }

    suspend fun finish() = runInterruptible(Dispatchers.IO) {
        if (!finished) connection.send(FIN, id)
        finished = true
    }

    /** Returns once the peer has stopped or dropped the stream, or the connection has ended. */
    suspend fun waitClosed() = runInterruptible(Dispatchers.IO) {
        lock.withLock { while (!stopped && connection.error == null) changed.await() }
    }

    /** The stand-in's receivers always stop with code 0. */
    suspend fun stopped(): ULong {
        waitClosed()
        if (!stopped) connection.error?.let { throw IOException(it.message, it) }
        return 0u
    }

    internal fun stop() = lock.withLock {
        stopped = true
        changed.signalAll()
    }

    internal fun wake() = lock.withLock { changed.signalAll() }

    // Like the library, a stream dropped unfinished is finished.
    override fun close() {
        if (!finished) runCatching { connection.send(FIN, id) }
        finished = true
    }
}

class RecvStream internal constructor(private val connection: Connection, private val id: Int) : AutoCloseable {
    private val lock = ReentrantLock()
    private val changed = lock.newCondition()
    private val chunks = ArrayDeque<ByteArray>()
    private var buffered = 0
    private var finished = false
    private var stopped = false

    /** Called by the connection's reader; null marks the end of the stream. */
    internal fun push(chunk: ByteArray?) = lock.withLock {
        while (buffered >= RECEIVE_WINDOW && !stopped && connection.error == null) changed.await()
        if (chunk == null) {
            finished = true
        } else if (!stopped) {
            chunks.addLast(chunk)
            buffered += chunk.size
        }
        changed.signalAll()
    }

    internal fun wake() = lock.withLock { changed.signalAll() }

    // Null at the end of the stream; bytes that arrived before the connection ended are still read.
    private fun take(): ByteArray? = lock.withLock {
        while (chunks.isEmpty() && !finished) {
            connection.error?.let { throw IOException(it.message, it) }
            changed.await()
        }
        chunks.removeFirstOrNull()?.also {
            buffered -= it.size
            changed.signalAll()
        }
    }

    private fun putBack(rest: ByteArray) = lock.withLock {
        chunks.addFirst(rest)
        buffered += rest.size
    }

    suspend fun readExact(size: UInt): ByteArray = runInterruptible(Dispatchers.IO) {
        val result = ByteArray(size.toInt())
        var filled = 0
        while (filled < result.size) {
            val chunk = take() ?: throw IOException("read error: stream finished early (${result.size - filled} bytes missing)")
            val count = minOf(chunk.size, result.size - filled)
            chunk.copyInto(result, filled, 0, count)
            filled += count
            if (count < chunk.size) putBack(chunk.copyOfRange(count, chunk.size))
        }
        result
    }

    suspend fun readToEnd(sizeLimit: UInt): ByteArray = runInterruptible(Dispatchers.IO) {
        val result = ByteArrayOutputStream()
        while (true) {
            result.write(take() ?: break)
            if (result.size().toUInt() > sizeLimit) throw IOException("read error: stream longer than $sizeLimit bytes")
        }
        result.toByteArray()
    }

    // Stopping tells the sender that nothing more will be read.
    override fun close() {
        lock.withLock {
            if (stopped) return
            stopped = true
            chunks.clear()
            changed.signalAll()
        }
        runCatching { connection.send(STOP, id) }
    }
}
