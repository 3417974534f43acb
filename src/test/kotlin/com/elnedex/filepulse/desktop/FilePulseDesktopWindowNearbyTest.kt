/*
 * Runs a second DesktopNearbyReceiver, announced by its own DesktopDeviceDiscovery, so the window
 * under test lists it as a device row. The tests drive the window's Send and remote explorer
 * against that device. start announces the receiver's port before opening the window, and stop
 * closes both after each test. Results are checked on disk under temp/b and through the UI, with
 * sending() reading the window's private transferJob.
 */
package com.elnedex.filepulse.desktop

import java.awt.Point
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable
import java.awt.dnd.DnDConstants
import java.awt.dnd.DropTargetDropEvent
import java.awt.event.MouseEvent
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.AbstractButton
import javax.swing.JDialog
import javax.swing.JFileChooser
import javax.swing.JTable
import javax.swing.JTextArea
import javax.swing.JTextField
import javax.swing.SwingUtilities
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

// Device B is a receiver of its own, announced by its own discovery, so the window finds it on the network.
class FilePulseDesktopWindowNearbyTest : DesktopWindowDriver() {
    /**
     * A getter, because temp is injected after the receiver below is built.
     */
    private val received get() = temp.resolve("b")
    /**
     * Full access is off, so the explorer stays inside temp/b.
     */
    private val receiver = DesktopNearbyReceiver({ received }, { false }, { _, _, _ -> }, { }, { })
    private val announcer = DesktopDeviceDiscovery { }

    @BeforeEach
    fun start() {
        // receiver.start() returns the port, and the announcer advertises that port.
        announcer.start(receiver.start())
        open()
    }

    @AfterEach
    fun stop() {
        announcer.close()
        receiver.close()
    }

    @Test
    fun `files and a folder chosen or dropped in the window go through a device row's Send, and nothing chosen says so`() {
        // Each file's content is its own name.
        val files = listOf("one.txt", "two.txt").map { Files.writeString(temp.resolve(it), it) }
        val album = Files.createDirectories(temp.resolve("album"))
        Files.writeString(album.resolve("a.txt"), "alpha")
        // Pick files uses a multi-selection chooser and Pick folder a single one; choose handles
        // both.
        clickLater(window, window.copy.pickFiles)
        choose(files)
        clickLater(window, window.copy.pickFolder)
        choose(listOf(album))
        // Dropped on the event thread, as a system drop would be.
        onEdt { drop(Files.writeString(temp.resolve("three.txt"), "three")) }
        // Four items: the two files, the one file inside album, and three.txt.
        waitFor("the summary") { window.sendSummary.text == DesktopI18n.selectedFilesCount(4) }
        assertTrue(onEdt { button(window, window.copy.clearFiles).isEnabled })
        // Each send is waited for before the next. The second copy of album/a.txt lands as a
        // (2).txt, so an existing name is not overwritten.
        for (copy in listOf("a.txt", "a (2).txt")) {
            waitFor("a device row") { sendButton() != null }
            onEdt { sendButton()!!.doClick() }
            waitFor("album/$copy") { Files.exists(received.resolve("album/$copy")) && !window.sending() }
        }
        // three.txt was sent twice as well, so its second copy is named three (2).txt.
        assertEquals("three", Files.readString(received.resolve("three (2).txt")))
        clickLater(window, window.copy.clearFiles)
        waitFor("an empty selection") { !window.sendSummary.isVisible }
        // Send with nothing selected opens a modal error, hence the later click.
        SwingUtilities.invokeLater { sendButton()!!.doClick() }
        val error = dialog()
        assertTrue(onEdt { all(error).filterIsInstance<JTextArea>().any { it.text == window.copy.selectFilesFirst } })
    }

    @Test
    fun `a device row opens its download folder in the explorer, where new folder, rename and delete reload it`() {
        Files.writeString(Files.createDirectories(received).resolve("readme.txt"), "hi")
        waitFor("a device row") { sendButton() != null }
        onEdt {
            // The row is the Send button's grandparent. A synthetic single click at (5,5) on it
            // opens that device's download folder.
            val row = sendButton()!!.parent.parent
            row.dispatchEvent(MouseEvent(row, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false))
        }
        val table = onEdt { all(window).filterIsInstance<JTable>().single() }
        waitFor("the listing") { names(table) == listOf("readme.txt") }

        // The explorer's buttons are matched by the text window.localized returns, while dialog
        // buttons below are matched by literal text.
        clickLater(window, window.localized("Новая папка", "Нова папка"))
        // answer fills the single name field, clicks the given button and waits for the dialog to
        // close.
        answer("Сохранить") { all(it).filterIsInstance<JTextField>().single().text = "new" }
        waitFor("the new folder") { names(table) == listOf("new", "readme.txt") }
        assertTrue(Files.isDirectory(received.resolve("new")))

        select(table, "new")
        clickLater(window, window.localized("Переименовать", "Перейменувати"))
        answer("Сохранить") { all(it).filterIsInstance<JTextField>().single().text = "old" }
        waitFor("the renamed folder") { names(table) == listOf("old", "readme.txt") }

        select(table, "old")
        clickLater(window, window.localized("Удалить", "Видалити"))
        // The delete confirmation has nothing to fill in.
        answer("Удалить") { }
        waitFor("the listing without it") { names(table) == listOf("readme.txt") }
        assertFalse(Files.exists(received.resolve("old")))
    }

    // A drop onto the list as the system delivers it, carrying a file list.
    private fun drop(file: Path) {
        // Drops straight onto the DropTarget of the single SendListView.
        val target = all(window).filterIsInstance<SendListView>().single().dropTarget
        val data = object : Transferable {
            override fun getTransferDataFlavors() = arrayOf(DataFlavor.javaFileListFlavor)
            override fun isDataFlavorSupported(flavor: DataFlavor) = flavor == DataFlavor.javaFileListFlavor
            override fun getTransferData(flavor: DataFlavor) = listOf(file.toFile())
        }
        // The event's own accessors are overridden to return the in-memory data, so the list's
        // drop handler reads the file list from the event.
        target.drop(object : DropTargetDropEvent(target.dropTargetContext, Point(5, 5), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
            override fun getTransferable() = data
            override fun isDataFlavorSupported(flavor: DataFlavor) = data.isDataFlavorSupported(flavor)
        })
    }

    private fun FilePulseDesktopWindow.sending(): Boolean =
        FilePulseDesktopWindow::class.java.getDeclaredField("transferJob").apply { isAccessible = true }.get(this) != null

    // Rows are rebuilt when the device list changes, so the row's Send button is looked up afresh.
    private fun sendButton(): AbstractButton? =
        all(window).filterIsInstance<GradientButton>().firstOrNull { it.text == window.copy.sendToDevice && it.isShowing }

    /**
     * Names come from the table model's entries. The !! fails if a row has no entry.
     */
    private fun names(table: JTable) = (0 until table.rowCount).map { (table.model as RemoteFilesTableModel).entryAt(it)!!.name }

    private fun select(table: JTable, name: String) =
        onEdt { names(table).indexOf(name).let { table.setRowSelectionInterval(it, it) } }

    private fun choose(paths: List<Path>) {
        val dialog = dialog()
        onEdt {
            val chooser = all(dialog).filterIsInstance<JFileChooser>().single()
            // A multi-selection chooser takes all paths; a single-selection one takes exactly one
            // path.
            if (chooser.isMultiSelectionEnabled) chooser.selectedFiles = paths.map(Path::toFile).toTypedArray()
            else chooser.selectedFile = paths.single().toFile()
            // approveSelection closes the chooser as if the user had confirmed.
            chooser.approveSelection()
        }
    }

    /**
     * Used for modal dialogs already opened with clickLater.
     */
    private fun answer(buttonText: String, fill: (JDialog) -> Unit) {
        val dialog = dialog()
        onEdt { fill(dialog); button(dialog, buttonText).doClick() }
        waitFor("the dialog to close") { !dialog.isShowing }
    }
}
