/*
 * Starts a DesktopNearbyReceiver on loopback and drives it through DesktopRemoteFilesClient,
 * checking file operations inside the download folder and the full-access boundary. start returns
 * the port, which becomes the base URL before each test. The receiver reads its root and the
 * fullAccess flag through lambdas on every request, so a test can flip access mid-run.
 */
package com.elnedex.filepulse.desktop

import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class DesktopNearbyReceiverTest {
    @TempDir lateinit var temp: Path
    /**
     * A getter, because temp is injected only after the receiver field below is built. The lambda
     * { base } therefore resolves it late.
     */
    private val base get() = temp.resolve("downloads")
    private var fullAccess = false
    /**
     * The last three callbacks ignore every event.
     */
    private val receiver = DesktopNearbyReceiver({ base }, { fullAccess }, { _, _, _ -> }, { }, { })
    private lateinit var url: String

    @BeforeEach
    fun start() { url = "http://127.0.0.1:${receiver.start()}" }

    @AfterEach
    fun stop() = receiver.close()

    @Test
    fun `the client lists, creates, renames, uploads, downloads and deletes`() {
        val client = DesktopRemoteFilesClient()
        // An empty parent means the download root, so docs is created directly under it.
        client.createFolder(url, "", "docs")
        client.upload(url, "docs", Files.writeString(temp.resolve("a.txt"), "alpha"))
        client.rename(url, "docs/a.txt", "b.txt")
        val listing = client.list(url, "docs")
        assertEquals(listOf("docs/b.txt" to 5L), listing.entries.map { it.id to it.size })
        // A folder at the root reports an empty parentId.
        assertEquals("docs" to "", listing.id to listing.parentId)
        val copy = client.download(url, listing.entries.single(), temp.resolve("out"))
        assertEquals("alpha", Files.readString(copy))
        // A name that climbs out with .. is rejected before anything is created.
        assertThrows<IllegalArgumentException> { client.createFolder(url, "docs", "../x") }
        client.delete(url, "docs")
        // Listing with no folder shows the root, which is empty once docs and its file are
        // deleted.
        assertEquals(emptyList<RemoteFileEntry>(), client.list(url).entries)
    }

    @Test
    fun `a path outside the download folder needs full access`() {
        val client = DesktopRemoteFilesClient()
        Files.createDirectories(base)
        val outside = temp.toString()
        // While fullAccess is false, an absolute path outside downloads is refused with this
        // message.
        val error = assertThrows<IllegalArgumentException> { client.list(url, outside) }
        assertEquals("Путь за пределами папки загрузок", error.message)
        // Deleting .. is refused too, and base still existing proves nothing was removed.
        assertThrows<IllegalArgumentException> { client.delete(url, "..") }
        assertTrue(Files.exists(base))
        fullAccess = true
        val listing = client.list(url, outside)
        // With full access, ids and parent ids are absolute paths: listing temp gives temp's
        // parent as parentId and reports fullAccess true.
        assertEquals(temp.parent.toString() to true, listing.parentId to listing.fullAccess)
        assertTrue(listing.entries.any { it.id == base.toString() && it.directory })
    }
}
