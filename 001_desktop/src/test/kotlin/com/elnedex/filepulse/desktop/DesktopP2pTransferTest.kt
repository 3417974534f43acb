package com.elnedex.filepulse.desktop

import java.nio.file.Files
import java.nio.file.Path
import java.util.Collections
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class DesktopP2pTransferTest {
    @TempDir
    lateinit var dir: Path

    private suspend fun DesktopP2pTransfer.receiveInto(ticket: String, destination: Path) =
        receive(ticket, destination, {}, { _, _ -> }, { _, _, _ -> })

    @Test
    fun `a file and a folder arrive byte for byte and the sender gets the acknowledgement`() = runBlocking {
        val folder = Files.createDirectories(dir.resolve("album/2024")).parent
        Files.write(folder.resolve("a.bin"), ByteArray(700_000) { it.toByte() })
        Files.write(folder.resolve("2024/b.txt"), "nested".toByteArray())
        val items = DesktopFiles.expand(listOf(Files.write(dir.resolve("note.txt"), "hello".toByteArray()), folder))
        val diagnostics = Collections.synchronizedList(mutableListOf<String>())
        val ticket = CompletableDeferred<String>()
        val shared = async(Dispatchers.IO) {
            DesktopP2pTransfer(onDiagnostic = diagnostics::add).share(items, ticket::complete) { _, _, _ -> }
        }
        val received = DesktopP2pTransfer().receiveInto(ticket.await(), dir.resolve("in"))
        assertEquals(TransferSummary(3, 700_011), received)
        assertEquals(received, withTimeout(10_000) { shared.await() })
        items.forEach {
            assertArrayEquals(Files.readAllBytes(it.path), Files.readAllBytes(dir.resolve("in").resolve(it.relativePath)))
        }
        assertTrue(diagnostics.any { it.endsWith("event=receiver-connected") }, diagnostics.toString())
    }

    @Test
    fun `a malformed code and a relay that is not https are refused`() = runBlocking {
        val malformed = runCatching { DesktopP2pTransfer().receiveInto("filepulse-p2p://garbage", dir) }
        assertTrue(malformed.exceptionOrNull()?.message.orEmpty().startsWith("invalid ticket"), malformed.toString())
        val relay = runCatching { DesktopP2pTransfer({ "http://relay.example.com/" }).receiveInto("endpoint", dir) }
        assertEquals(
            "Адрес собственного relay должен иметь вид https://relay.example.com/",
            relay.exceptionOrNull()?.message,
        )
    }

    @Test
    fun `cancel ends a share that waits for its receiver`() = runBlocking {
        val transfer = DesktopP2pTransfer()
        val ticket = CompletableDeferred<String>()
        val item = DesktopFiles.expand(listOf(Files.write(dir.resolve("a.txt"), "a".toByteArray())))
        val shared = async(Dispatchers.IO) { runCatching { transfer.share(item, ticket::complete) { _, _, _ -> } } }
        ticket.await()
        transfer.cancel()
        assertTrue(withTimeout(10_000) { shared.await() }.isFailure)
    }
}
