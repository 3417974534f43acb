/*
 * Checks that expanding a mix of folders and files gives one item per file, with paths relative to
 * the chosen folder's parent, and that expanding only an empty folder throws.
 */
package com.elnedex.filepulse.desktop

import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class DesktopFilesTest {
    @Test
    fun `folders expand to files under the folder's name`(@TempDir temp: Path) {
        val file = Files.writeString(Files.createDirectories(temp.resolve("photos/2")).resolve("a.jpg"), "abc")
        // photos/2/a.jpg comes back twice: as photos/2/a.jpg through the folder and as a.jpg given
        // directly. photos/../photos adds nothing, so only two items are expected.
        val items = DesktopFiles.expand(listOf(temp.resolve("photos"), file, temp.resolve("photos/../photos")))
        assertEquals(
            listOf(Triple("photos/2/a.jpg", "a.jpg", 3L), Triple("a.jpg", "a.jpg", 3L)),
            items.map { Triple(it.relativePath, it.displayName, it.sizeBytes) },
        )
        assertThrows<IllegalArgumentException> { DesktopFiles.expand(listOf(Files.createDirectory(temp.resolve("empty")))) }
    }
}
