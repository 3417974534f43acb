package com.elnedex.filepulse.desktop

import computer.iroh.RecvStream
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.security.MessageDigest
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeout

object DesktopP2pTransfer {
    private const val CHUNK_BYTES = 512 * 1024
    private val SESSION_MAGIC = "FILEP2P1".encodeToByteArray()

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
        require(readInt(receiver) == 1) { "Версии P2P-протокола FilePulse не совпадают" }
        val count = readInt(receiver)
        // Limits the declared file count to 1 through 10,000 before any file is read.
        require(count in 1..10_000) { "Некорректное количество файлов" }
        var totalBytes = 0L
        repeat(count) {
            val relativePath = safeRelativePath(readString(receiver))
            // The second string of the file header is not used on this side.
            readString(receiver)
            val size = readLong(receiver)
            require(size >= 0L) { "Некорректный размер файла $relativePath" }
            // addExact throws on overflow instead of wrapping, so a stream of huge declared sizes
            // fails rather than reporting a negative total.
            totalBytes = Math.addExact(totalBytes, size)
            onFileStarted(relativePath, size)
            val requested = root.resolve(relativePath).normalize()
            // Resolving against root and normalizing collapses any ".." segments, so this prefix
            // check is what keeps a crafted path from writing outside root.
            require(requested.startsWith(root)) { "Недопустимый путь файла" }
            Files.createDirectories(requested.parent)
            val target = uniqueTarget(requested)
            // Data goes to a side file first and is moved into place only after the digest matches.
            val partial = target.resolveSibling("${target.fileName}.filepulse-part")
            val digest = MessageDigest.getInstance("SHA-256")
            var received = 0L
            try {
                Files.newOutputStream(partial).use { output ->
                    while (received < size) {
                        currentCoroutineContext().ensureActive()
                        // Reads at most 512 KiB at a time; the cast to Int is safe because the
                        // value never exceeds CHUNK_BYTES.
                        val wanted = minOf(CHUNK_BYTES.toLong(), size - received).toInt().toUInt()
                        // Each chunk must arrive within 120 seconds or the session aborts with a
                        // timeout.
                        val chunk = withTimeout(120_000) { receiver.readExact(wanted) }
                        output.write(chunk)
                        digest.update(chunk)
                        received += chunk.size.toLong()
                        onProgress(relativePath, received, size)
                    }
                }
                // The sender's 32-byte SHA-256 digest follows the file contents directly; isEqual
                // compares it without exiting early.
                val expectedDigest = receiver.readExact(32u)
                require(MessageDigest.isEqual(expectedDigest, digest.digest())) {
                    "Проверка целостности файла $relativePath не пройдена"
                }
                try {
                    Files.move(partial, target, StandardCopyOption.ATOMIC_MOVE)
                } catch (e: AtomicMoveNotSupportedException) {
                    // Falls back to a plain move where the file system cannot move atomically.
                    Files.move(partial, target)
                }
            } catch (error: Throwable) {
                Files.deleteIfExists(partial)
                throw error
            }
        }
        return TransferSummary(count, totalBytes)
    }
}
