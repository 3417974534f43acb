/*
 * Drives the window's experimental P2P flows against a separate DesktopP2pTransfer in the same
 * process. The first test shares a file, receives it with the shown code, cancels a second share,
 * and checks the p2p log. The second checks that the Receive tab reports a garbled code and saves
 * files from a pasted one. shareCode also checks that the QR image decodes to the code's text.
 */
package com.elnedex.filepulse.desktop

import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import java.awt.image.BufferedImage
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.ImageIcon
import javax.swing.JFileChooser
import javax.swing.JLabel
import javax.swing.JTextArea
import javax.swing.JTextField
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

// Experimental P2P is on, as in Settings; the other device is a DesktopP2pTransfer of its own.
class FilePulseDesktopWindowP2pTest : DesktopWindowDriver() {
    /**
     * Blocks the test thread until the transfer ends, saves into temp/b, ignores progress
     * callbacks, and returns the summary.
     */
    private fun receive(code: String) = runBlocking {
        DesktopP2pTransfer().receive(code, temp.resolve("b"), {}, { _, _ -> }, { _, _, _ -> })
    }

    @Test
    fun `Send via P2P shows the code with its QR, the other device receives, Cancel ends the next share, p2p log records`() {
        val file = Files.writeString(temp.resolve("note.txt"), "hello p2p")
        open("experimental_p2p_enabled" to "true")
        clickLater(window, window.copy.pickFiles)
        val chooser = dialog()
        onEdt { all(chooser).filterIsInstance<JFileChooser>().single().apply { selectedFiles = arrayOf(file.toFile()) }.approveSelection() }
        // One file of 9 bytes, the length of "hello p2p".
        assertEquals(TransferSummary(1, 9), receive(shareCode()))
        assertEquals("hello p2p", Files.readString(temp.resolve("b/note.txt")))
        // After a finished receive the code dialog closes itself and the window drops its
        // reference to it.
        waitFor("the code dialog to close") { window.simpleP2pDialog == null }

        val cancelled = shareCode()
        // Cancelled before any receiver connects.
        onEdt { button(window.simpleP2pDialog!!, DesktopI18n.cancelTransfer).doClick() }
        val log = DesktopPlatform.diagnosticsDirectory().resolve("p2p.log")
        // The share counts as over once the log's last line records event=failed and the dialog is
        // gone.
        waitFor("the share to end") { Files.readAllLines(log).last().contains("event=failed") && window.simpleP2pDialog == null }
        // A cancelled share's code no longer works.
        assertTrue(runCatching { receive(cancelled) }.isFailure)
        val lines = Files.readAllLines(log)
        // "failed:" keeps its colon, so a reason follows the event name.
        for (event in listOf("relay-mode=public", "ticket-ready", "receiver-connected", "failed:")) {
            assertTrue(lines.any { it.contains("event=$event") }, event)
        }
    }

    // Clicks Send via P2P and reads the code from its dialog, checking that the QR carries the same code.
    private fun shareCode(): String {
        // Clicked inline, so opening the code dialog must not block the event thread.
        onEdt { button(window, DesktopI18n.sendViaP2p).doClick() }
        waitFor("the code dialog") { window.simpleP2pDialog?.isShowing == true }
        return onEdt {
            val dialog = window.simpleP2pDialog!!
            // The code is the only text area starting with the P2P scheme.
            val code = all(dialog).filterIsInstance<JTextArea>().single { it.text.startsWith("filepulse-p2p://") }.text
            val qr = (all(dialog).filterIsInstance<JLabel>().single { it.icon != null }.icon as ImageIcon).image as BufferedImage
            // The icon's ARGB pixels are turned into luminance and binarized for the ZXing QR
            // reader.
            val pixels = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, qr.getRGB(0, 0, qr.width, qr.height, null, 0, qr.width))))
            // PURE_BARCODE tells the reader the image holds only an upright code, with no search
            // for it in a larger scene.
            assertEquals(code, QRCodeReader().decode(pixels, mapOf(DecodeHintType.PURE_BARCODE to true)).text)
            code
        }
    }

    @Test
    fun `the Receive tab shows a garbled code's error and saves the files of a pasted code`() {
        // The download folder preference sends received files to temp/b.
        open("experimental_p2p_enabled" to "true", "download_folder" to temp.resolve("b").toString())
        onEdt { button(window, window.copy.receive).doClick() }
        val code = onEdt { all(window).filterIsInstance<JTextField>().single { it.toolTipText == DesktopI18n.p2pCodeHint } }
        onEdt { code.text = "filepulse-p2p://garbled"; receiveButton().doClick() }
        val error = dialog()
        // A garbled code gives an error whose text starts with "invalid ticket".
        assertTrue(onEdt { all(error).filterIsInstance<JTextArea>().any { it.text.startsWith("invalid ticket") } })
        onEdt { error.dispose() }

        val folder = Files.createDirectories(temp.resolve("album"))
        Files.writeString(folder.resolve("a.txt"), "alpha")
        val ticket = CompletableDeferred<String>()
        runBlocking {
            // The share runs on the IO dispatcher, so this blocking thread stays free to drive the
            // UI. ticket::complete hands over the code once it is ready.
            val shared = async(Dispatchers.IO) {
                DesktopP2pTransfer().share(DesktopFiles.expand(listOf(folder)), ticket::complete) { _, _, _ -> }
            }
            // The code is put on the clipboard with a leading space and a trailing newline.
            Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(" ${ticket.await()}\n"), null)
            onEdt { button(window, DesktopI18n.paste).doClick() }
            // Paste trims that whitespace, so the field holds exactly the code.
            assertEquals(ticket.await(), onEdt { code.text })
            onEdt { receiveButton().doClick() }
            // One file of 5 bytes ("alpha"), within a 20-second limit.
            assertEquals(TransferSummary(1, 5), withTimeout(20_000) { shared.await() })
        }
        // The file keeps its folder name under the download folder, and the code field is cleared
        // after success.
        waitFor("the received file") { Files.exists(temp.resolve("b/album/a.txt")) && code.text.isEmpty() }
        assertEquals("alpha", Files.readString(temp.resolve("b/album/a.txt")))
    }

    // The tab and the panel's button share the label; the panel's is the GradientButton.
    private fun receiveButton() = all(window).filterIsInstance<GradientButton>().single { it.text == window.copy.receive && it.isShowing }
}
