/*
 * Checks that a receive is refused when the relay supplier returns a plain http URL. runCatching
 * captures the failure so its message can be compared.
 */
package com.elnedex.filepulse.desktop

import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class DesktopP2pTransferTest {
    @TempDir
    lateinit var dir: Path

    @Test
    fun `a relay that is not https is refused`() = runBlocking {
        val relay = runCatching {
            // The constructor's first argument supplies the relay URL. The failure must come from
            // that URL alone, since the endpoint string is not a real ticket.
            DesktopP2pTransfer({ "http://relay.example.com/" }).receive("endpoint", dir, {}, { _, _ -> }, { _, _, _ -> })
        }
        assertEquals(
            "Адрес собственного relay должен иметь вид https://relay.example.com/",
            relay.exceptionOrNull()?.message,
        )
    }
}
