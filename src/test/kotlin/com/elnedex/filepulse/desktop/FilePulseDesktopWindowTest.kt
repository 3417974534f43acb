/*
 * Exercises the desktop window end to end: a transfer into its own nearby receiver, a device row
 * surviving repeated announcements, and the --screenshot mode in a child JVM. field() reads
 * private members of window by reflection, so it follows open() in each test and breaks if those
 * members are renamed.
 */
package com.elnedex.filepulse.desktop

import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import javax.swing.JLabel
import javax.swing.JPanel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

// Needs a display and runs inside ../shared/netns-run, like the program itself.
class FilePulseDesktopWindowTest : DesktopWindowDriver() {
    @Test
    fun `a file and a folder sent to the window's receiver land in the download folder and the header says so`() {
        // The received files are expected under home/Downloads in temp, so the folder is made
        // before the window opens.
        val downloads = Files.createDirectories(temp.resolve("home/Downloads"))
        val album = Files.createDirectories(temp.resolve("album"))
        Files.writeString(album.resolve("a.txt"), "alpha")
        val note = Files.writeString(temp.resolve("note.txt"), "note")
        open()
        // start() hands back the port the window already bound and announces.
        val port = field<DesktopNearbyReceiver>("nearbyReceiver").start()
        // The reads right after this rely on send returning only once the receiver has written
        // everything; progress callbacks are ignored.
        DesktopNearbySender().send("http://127.0.0.1:$port", DesktopFiles.expand(listOf(note, album))) { _, _, _ -> }
        assertEquals("note", Files.readString(downloads.resolve("note.txt")))
        assertEquals("alpha", Files.readString(downloads.resolve("album/a.txt")))
        val status = field<JLabel>("simpleStatusLabel")
        // Worked count: two files, note (4 bytes) and a.txt (5 bytes), give 2 and formatBytes(9);
        // waitFor is used because the label may change after send returns.
        waitFor("the header status") { status.text == window.localized("Получено", "Отримано") + " 2 • ${formatBytes(9)}" }
    }

    @Test
    fun `a device's row stays in place while the device keeps announcing`() {
        val announcer = DesktopDeviceDiscovery { }
        try {
            announcer.start(41003)
            open()
            waitFor("the device") { field<List<DesktopDiscoveredDevice>>("latestDevices").singleOrNull()?.type == "computer" }
            val rows = field<JPanel>("simpleDeviceListPanel")
            val row = onEdt { rows.getComponent(0) }
            // Two more announcement rounds, each of three packets, arrive meanwhile.
            Thread.sleep(3_500)
            // assertSame fails even if the row is rebuilt with equal content, so this catches a
            // list that is redrawn on every announcement.
            assertSame(row, onEdt { rows.getComponent(0) })
        } finally {
            announcer.close()
        }
    }

    @Test
    fun `--screenshot writes the window as PNG and ends the program`() {
        val png = temp.resolve("window.png")
        val java = File(System.getProperty("java.home"), "bin/java").path
        val process = ProcessBuilder(
            java, "-Duser.home=$temp", "-cp", System.getProperty("java.class.path"),
            "com.elnedex.filepulse.desktop.MainKt", "--demo-devices", "--screenshot=$png",
        ).inheritIO().start()
        // False here means the screenshot mode did not end the program within 60 seconds.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS))
        assertEquals(0, process.exitValue())
        // The frame's minimum width is 1040, so a smaller image would not be the window.
        assertTrue(ImageIO.read(png.toFile()).width >= 1040)
    }

    private inline fun <reified T> field(name: String): T =
        FilePulseDesktopWindow::class.java.getDeclaredField(name).apply { isAccessible = true }.get(window) as T
}
