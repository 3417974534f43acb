/*
 * Checks how NearbyMultipartReceiver handles the filename of a single part: encoded traversal is
 * turned into a path under the root, a name left with nothing is refused, and a boundary that does
 * not match the body is refused.
 */
package com.elnedex.filepulse.desktop

import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class NearbyMultipartReceiverTest {
    private fun body(name: String) = "--b\r\nContent-Disposition: form-data; name=\"files\"; filename=\"$name\"\r\n\r\nhi\r\n--b--\r\n".byteInputStream()

    @Test
    fun `unsafe names stay inside the root or are refused`(@TempDir root: Path) {
        assertEquals(TransferSummary(1, 2), NearbyMultipartReceiver(root) { _, _, _ -> }.receive(body("..%2F..%2Fx%5C%3Fevil.txt"), "b"))
        // The decoded name ../../x\?evil.txt ends up as x/evil.txt: the .. steps are dropped, the
        // backslash acts as a separator and ? is removed.
        assertEquals("hi", Files.readString(root.resolve("x/evil.txt")))
        assertThrows<IllegalArgumentException> { NearbyMultipartReceiver(root) { _, _, _ -> }.receive(body("../.."), "b") }
        assertThrows<IllegalArgumentException> { NearbyMultipartReceiver(root) { _, _, _ -> }.receive(body("a.txt"), "other") }
    }
}
