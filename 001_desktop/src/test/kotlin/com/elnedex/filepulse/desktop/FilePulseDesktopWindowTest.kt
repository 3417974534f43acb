package com.elnedex.filepulse.desktop

import java.awt.Frame
import java.io.File
import java.net.Socket
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import javax.swing.SwingUtilities
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

// Needs a display and runs inside ../shared/netns-run, like the program itself.
class FilePulseDesktopWindowTest {
    @Test
    fun `the window opens as main opens it, with the receiver listening`(@TempDir home: Path) {
        val realHome = System.getProperty("user.home")
        System.setProperty("user.home", home.toString())
        System.setProperty("java.util.prefs.userRoot", home.toString())
        try {
            SwingUtilities.invokeAndWait { applyDesktopDefaults(); launchDesktopWindow(arrayOf("--transfer-mode=receive")) }
            val window = Frame.getFrames().filterIsInstance<FilePulseDesktopWindow>().single { it.isShowing }
            SwingUtilities.invokeAndWait { assertTrue(window.isShowing) }
            val receiver = field<DesktopNearbyReceiver>(window, "nearbyReceiver")
            // start() hands back the port the window already bound; the receiver must answer on it.
            Socket("127.0.0.1", receiver.start()).close()
            SwingUtilities.invokeAndWait { window.dispose() }
            receiver.close()
            field<DesktopDeviceDiscovery>(window, "deviceDiscovery").close()
        } finally {
            System.setProperty("user.home", realHome)
        }
    }

    @Test
    fun `--screenshot writes the window as PNG and ends the program`(@TempDir home: Path) {
        val png = home.resolve("window.png")
        val java = File(System.getProperty("java.home"), "bin/java").path
        val process = ProcessBuilder(
            java, "-Duser.home=$home", "-cp", System.getProperty("java.class.path"),
            "com.elnedex.filepulse.desktop.MainKt", "--demo-devices", "--screenshot=$png",
        ).inheritIO().start()
        assertTrue(process.waitFor(60, TimeUnit.SECONDS))
        assertEquals(0, process.exitValue())
        // The frame's minimum width is 1040, so a smaller image would not be the window.
        assertTrue(ImageIO.read(png.toFile()).width >= 1040)
    }

    private inline fun <reified T> field(window: FilePulseDesktopWindow, name: String): T =
        FilePulseDesktopWindow::class.java.getDeclaredField(name).apply { isAccessible = true }.get(window) as T
}
