package com.elnedex.filepulse.desktop

import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class DesktopNearbyReceiverTest {
    @TempDir lateinit var temp: Path
    private val base get() = temp.resolve("downloads")
    private var fullAccess = false
    private val progress = CopyOnWriteArrayList<Long>()
    private val summaries = CopyOnWriteArrayList<TransferSummary>()
    private val receiver = DesktopNearbyReceiver({ base }, { fullAccess }, { _, received, _ -> progress += received }, { summaries += it }, { })
    private lateinit var url: String

    @BeforeEach
    fun start() { url = "http://127.0.0.1:${receiver.start()}" }

    @AfterEach
    fun stop() = receiver.close()

    @Test
    fun `the sender uploads a file and a folder into the download folder without overwriting`() {
        val album = Files.createDirectories(temp.resolve("src/album/sub"))
        Files.writeString(album.resolve("b.txt"), "beta")
        Files.writeString(album.resolveSibling("a.txt"), "alpha")
        val note = Files.writeString(temp.resolve("src/note.txt"), "note")
        Files.writeString(Files.createDirectories(base).resolve("note.txt"), "old")
        var sent = 0L
        val summary = DesktopNearbySender().send(url, DesktopFiles.expand(listOf(note, album.parent))) { _, done, _ -> sent = done }
        assertEquals(TransferSummary(3, 13), summary)
        assertEquals(listOf(TransferSummary(3, 13)), summaries)
        assertEquals(13, sent)
        assertTrue(progress.isNotEmpty())
        assertEquals("old", Files.readString(base.resolve("note.txt")))
        assertEquals("note", Files.readString(base.resolve("note (2).txt")))
        assertEquals("alpha", Files.readString(base.resolve("album/a.txt")))
        assertEquals("beta", Files.readString(base.resolve("album/sub/b.txt")))
    }

    @Test
    fun `the client lists, creates, renames, uploads, downloads and deletes`() {
        val client = DesktopRemoteFilesClient()
        client.createFolder(url, "", "docs")
        client.upload(url, "docs", Files.writeString(temp.resolve("a.txt"), "alpha"))
        client.rename(url, "docs/a.txt", "b.txt")
        val listing = client.list(url, "docs")
        assertEquals(listOf("docs/b.txt" to 5L), listing.entries.map { it.id to it.size })
        assertEquals("docs" to "", listing.id to listing.parentId)
        val copy = client.download(url, listing.entries.single(), temp.resolve("out"))
        assertEquals("alpha", Files.readString(copy))
        assertThrows<IllegalArgumentException> { client.createFolder(url, "docs", "../x") }
        client.delete(url, "docs")
        assertEquals(emptyList<RemoteFileEntry>(), client.list(url).entries)
    }

    @Test
    fun `a path outside the download folder needs full access`() {
        val client = DesktopRemoteFilesClient()
        Files.createDirectories(base)
        val outside = temp.toString()
        val error = assertThrows<IllegalArgumentException> { client.list(url, outside) }
        assertEquals("Путь за пределами папки загрузок", error.message)
        assertThrows<IllegalArgumentException> { client.delete(url, "..") }
        assertTrue(Files.exists(base))
        fullAccess = true
        val listing = client.list(url, outside)
        assertEquals(temp.parent.toString() to true, listing.parentId to listing.fullAccess)
        assertTrue(listing.entries.any { it.id == base.toString() && it.directory })
    }
}
