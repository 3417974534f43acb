/*
 * Turns user-picked files and folders into a flat list of send items, and formats byte counts for
 * display. Each root is normalized and deduplicated. A plain file becomes one item under its own
 * name. A folder is walked recursively, and each file is prefixed with the folder's name. The
 * whole result is then checked against an item count range. formatBytes is independent of the
 * expansion.
 */
@file:JvmName("DesktopFilesKt")

package com.elnedex.filepulse.desktop

import java.nio.file.FileVisitResult
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes
import kotlin.io.path.name

internal object DesktopFiles {
    fun expand(paths: List<Path>): List<DesktopSendItem> {
        // Equal paths such as "x/../docs" and "docs" collapse to one root, but a file inside a
        // listed folder that is also listed on its own is added twice.
        val roots = paths.map { it.toAbsolutePath().normalize() }.distinct()
        val items = mutableListOf<DesktopSendItem>()

        roots.forEach { root ->
            when {
                Files.isRegularFile(root) -> items.add(root.toSendItem(root.name))
                Files.isDirectory(root) -> Files.walkFileTree(root, object : SimpleFileVisitor<Path>() {
                    override fun visitFile(file: Path, attrs: BasicFileAttributes): FileVisitResult {
                        // Only plain files are collected; symbolic links are skipped
                        if (attrs.isRegularFile && !attrs.isSymbolicLink) {
                            val prefix = root.name
                            // Example: root /home/u/docs and file /home/u/docs/a/b.txt give
                            // "docs/a/b.txt".
                            val suffix = root.relativize(file).invariantPath()
                            items.add(file.toSendItem("$prefix/$suffix"))
                        }
                        return FileVisitResult.CONTINUE
                    }
                })
            }
        }

        // Both checks run only after every root is expanded, and they throw
        // IllegalArgumentException.
        require(items.isNotEmpty()) { "Не найдено файлов для отправки" }
        require(items.size <= 10_000) { "За одну передачу можно отправить не более 10 000 файлов" }
        return items
    }

    private fun Path.toSendItem(relativePath: String): DesktopSendItem {
        val file = toAbsolutePath().normalize()
        return DesktopSendItem(
            path = file,
            displayName = fileName.toString(),
            relativePath = relativePath.replace('\\', '/'),
            sizeBytes = Files.size(this),
            mimeType = Files.probeContentType(this)
        )
    }

    /**
     * Joins name elements with "/" whatever the platform separator is.
     */
    private fun Path.invariantPath(): String = joinToString("/") { it.toString() }
}

internal fun formatBytes(bytes: Long): String {
    if (bytes < 1024) return "$bytes Б"
    val units = arrayOf("КБ", "МБ", "ГБ", "ТБ")
    var value = bytes.toDouble()
    var unit = -1
    // Example: 153600 bytes divides once to 150.0, giving "150 КБ", while 1536 gives "1.5 КБ" with
    // the default locale's decimal mark.
    while (value >= 1024 && unit < units.lastIndex) {
        value /= 1024
        unit++
    }
    return if (value >= 100) "%.0f %s".format(value, units[unit]) else "%.1f %s".format(value, units[unit])
}
