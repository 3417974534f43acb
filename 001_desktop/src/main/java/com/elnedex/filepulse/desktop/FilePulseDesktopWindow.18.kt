/*
 * Main desktop window that keeps the active and completed transfer counters, shows a P2P ticket as
 * text and as a QR code, and can open a borderless ticket dialog. showTicket shows the ticket, and
 * a dialog only when the simple page set is on screen. transferCompleted and cancelTransfer both
 * end a transfer the same way: they dispose the dialog, clear transferJob, lower the active count
 * clamped at zero, and reset the busy and progress state. beginTransfer is the matching increment,
 * so it should run once per transfer before either ending path.
 */
package com.elnedex.filepulse.desktop

import java.awt.BorderLayout
import java.awt.CardLayout
import java.awt.Cursor
import java.awt.Desktop
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Font
import java.awt.Insets
import java.awt.Toolkit
import java.awt.TrayIcon
import java.awt.datatransfer.StringSelection
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.util.prefs.Preferences
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.ImageIcon
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextArea
import javax.swing.JTextField
import javax.swing.WindowConstants
import javax.swing.border.EmptyBorder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class FilePulseDesktopWindow : JFrame(DesktopI18n.appName) {
    /**
     * The SupervisorJob keeps one failing child from cancelling the whole scope. The IO dispatcher
     * suits blocking work such as opening a folder, and the same scope is handed to nearbySender.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Read in transferCompleted: notifications default to on and opening the download folder
     * defaults to off when the key is unset.
     */
    private val preferences = Preferences.userNodeForPackage(FilePulseDesktopWindow::class.java)
    private var transferJob: Job? = null
    private var trayIcon: TrayIcon? = null
    /**
     * Mirrored into activeValue after every change; both ending paths clamp it at zero.
     */
    private var activeTransfers = 0
    private var completedToday = 0
    /**
     * Only cancelTransfer changes it here, adding one for each cancel that gets past its guards.
     */
    var transferGeneration = 0L

    private val activeValue = JLabel("0")
    private val completedValue = JLabel("0")

    private val ticketArea = ticketTextArea().apply { rows = 4 }
    private val qrLabel = JLabel("", JLabel.CENTER)
    /**
     * Hidden until showTicket runs. maximumSize caps the height at 310 while letting the width
     * grow without limit.
     */
    private val ticketPanel = RoundedPanel(DesktopTheme.panel, 18, DesktopTheme.line).apply {
        layout = BorderLayout(18, 0)
        border = EmptyBorder(18, 18, 18, 18)
        isVisible = false
        maximumSize = Dimension(Int.MAX_VALUE, 310)
    }
    private val receiveCode: JTextField = DesktopTextField().apply {
        preferredSize = Dimension(380, 44)
    }
    private val simplePages = JPanel(CardLayout())
    var simpleP2pDialog: JDialog? = null
    val nearbySender = DesktopNearbySender(scope)

    /**
     * Each call here expects exactly one matching decrement from transferCompleted or
     * cancelTransfer.
     */
    private fun beginTransfer() {
        activeTransfers += 1
        activeValue.text = activeTransfers.toString()
    }

    fun showTicket(ticket: String) {
        ticketArea.text = ticket
        // If QR generation throws, the icon stays null and the ticket text is still shown.
        qrLabel.icon = runCatching { ImageIcon(createQr(ticket, 210)) }.getOrNull()
        ticketPanel.isVisible = true
        // The dialog opens only while simplePages is actually on screen; otherwise the inline
        // ticketPanel alone carries the ticket.
        if (simplePages.isShowing) {
            showSimpleP2pDialog(ticket)
        }
        updateTransferProgress(
            title = "Ожидание получателя",
            details = "Передайте QR-код или код подключения",
            indeterminate = true,
        )
        addActivity("P2P-код создан", "Ожидание подключения получателя", "Ожидание", true)
        revalidate()
        repaint()
    }

    private fun showSimpleP2pDialog(ticket: String) {
        // Keeps at most one dialog. The old dialog's windowClosed handler cannot clear the new
        // reference, because the identity check below compares against the dialog now stored.
        simpleP2pDialog?.dispose()
        val dialog = JDialog(this, DesktopI18n.p2pReadyTitle, false).apply {
            // The window-manager close is ignored, so only the × button, cancel, or
            // transferCompleted removes the dialog. The third JDialog argument makes it modeless.
            defaultCloseOperation = WindowConstants.DO_NOTHING_ON_CLOSE
            isUndecorated = true
            isResizable = false
        }
        simpleP2pDialog = dialog
        val closeDialog = JButton("×").apply {
            foreground = DesktopTheme.textSecondary
            font = DesktopTheme.font(22f)
            preferredSize = Dimension(38, 38)
            margin = Insets(0, 0, 0, 0)
            isContentAreaFilled = false
            isBorderPainted = false
            isFocusPainted = false
            cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
            addActionListener { dialog.dispose() }
        }
        val codeArea = JTextArea(ticket).apply {
            lineWrap = true
            wrapStyleWord = true
            isEditable = false
            rows = 5
            background = DesktopTheme.panelLight
            foreground = DesktopTheme.textPrimary
            caretColor = DesktopTheme.textPrimary
            font = DesktopTheme.font(11f)
            border = EmptyBorder(11, 12, 11, 12)
        }
        val copyButton = GradientButton(DesktopI18n.copyCode).apply {
            // The width is at least 158 and otherwise the label width plus 24: a preferred width
            // of 120 gives 158, and 170 gives 194.
            preferredSize = Dimension(
                maxOf(158, preferredSize.width + 24),
                44,
            )
            addActionListener {
                // Copies the full ticket string, with no clipboard owner to notify.
                Toolkit.getDefaultToolkit().systemClipboard
                    .setContents(StringSelection(ticket), null)
                setStatus(DesktopI18n.copyCode, DesktopTheme.success)
            }
        }
        val cancelButton = secondaryButton(DesktopI18n.cancelTransfer).apply {
            preferredSize = Dimension(
                maxOf(188, preferredSize.width + 24),
                44,
            )
            // cancelTransfer returns early when there is no active job, so this button only acts
            // during a live transfer.
            addActionListener { cancelTransfer() }
        }
        val content = RoundedPanel(DesktopTheme.panel, 20, DesktopTheme.line).apply {
            layout = BorderLayout(20, 0)
            border = EmptyBorder(20, 22, 20, 20)
        }
        val header = JPanel(BorderLayout()).apply {
            isOpaque = false
            add(JPanel().apply {
                isOpaque = false
                layout = BoxLayout(this, BoxLayout.Y_AXIS)
                add(JLabel(DesktopI18n.p2pReadyTitle).applyTextStyle(20f, DesktopTheme.textPrimary, Font.BOLD))
                add(Box.createVerticalStrut(5))
                add(JLabel("P2P • end-to-end encrypted").applyTextStyle(11f, DesktopTheme.success, Font.BOLD))
            }, BorderLayout.CENTER)
            add(closeDialog, BorderLayout.EAST)
        }
        // Drawn at 220 pixels, compared with 210 for the inline panel.
        val qr = JLabel(ImageIcon(createQr(ticket, 220))).apply {
            horizontalAlignment = JLabel.CENTER
            verticalAlignment = JLabel.CENTER
        }
        val qrWrap = JPanel(BorderLayout()).apply {
            isOpaque = false
            border = EmptyBorder(14, 0, 0, 0)
            add(qr, BorderLayout.CENTER)
        }
        val codePanel = JPanel(BorderLayout(0, 13)).apply {
            isOpaque = false
            border = EmptyBorder(18, 0, 0, 0)
            val instruction = JTextArea(DesktopI18n.p2pSendInstruction).apply {
                isEditable = false
                isFocusable = false
                isOpaque = false
                lineWrap = true
                wrapStyleWord = true
                rows = 3
                font = DesktopTheme.font(13f)
                foreground = DesktopTheme.textSecondary
                border = null
                preferredSize = Dimension(410, 64)
            }
            add(instruction, BorderLayout.NORTH)
            add(JScrollPane(codeArea).darkStyle(), BorderLayout.CENTER)
            add(JPanel(FlowLayout(FlowLayout.RIGHT, 8, 0)).apply {
                isOpaque = false
                add(cancelButton)
                add(copyButton)
            }, BorderLayout.SOUTH)
        }
        content.add(header, BorderLayout.NORTH)
        content.add(qrWrap, BorderLayout.WEST)
        content.add(codePanel, BorderLayout.CENTER)
        dialog.contentPane = content
        dialog.addWindowListener(object : WindowAdapter() {
            override fun windowClosed(e: WindowEvent?) {
                // Clears the reference only if it still points at this dialog, so a replacement
                // dialog keeps its reference.
                if (simpleP2pDialog === dialog) {
                    simpleP2pDialog = null
                }
            }
        })
        dialog.size = Dimension(760, 430)
        dialog.setLocationRelativeTo(this)
        dialog.isVisible = true
    }

    fun transferCompleted(action: String, summary: TransferSummary) {
        // Clearing transferJob makes a later cancelTransfer return at its first guard, so the
        // counter is not decremented twice.
        simpleP2pDialog?.dispose(); transferJob = null
        // Clamped so an unmatched completion shows 0 rather than a negative count.
        activeTransfers = (activeTransfers - 1).coerceAtLeast(0)
        completedToday += 1
        activeValue.text = activeTransfers.toString(); completedValue.text = completedToday.toString()
        // Actions starting with this prefix take the receive path: the entered code is cleared,
        // and the folder may be opened below.
        if (action.startsWith("Получено")) receiveCode.text = ""
        setBusy(false)
        hideTransferProgress()
        setStatus("$action ${summary.fileCount} файлов • ${formatBytes(summary.totalBytes)}", DesktopTheme.success)
        addActivity(
            title = "$action ${summary.fileCount} файлов",
            details = formatBytes(summary.totalBytes),
            status = "Завершено",
            success = true,
        )
        // The message shows only when trayIcon has been set; a null icon skips it.
        if (preferences.getBoolean("transfer_notifications", true)) {
            trayIcon?.displayMessage("FilePulse Desktop", "$action ${summary.fileCount} файлов", TrayIcon.MessageType.INFO)
        }
        if (action.startsWith("Получено") && preferences.getBoolean("open_folder_after_receive", false)) {
            // Opening runs off the calling thread. runCatching swallows any failure, and
            // unsupported Desktop environments are skipped.
            scope.launch(Dispatchers.IO) {
                runCatching {
                    if (Desktop.isDesktopSupported()) Desktop.getDesktop().open(savedDownloadFolder().toFile())
                }
            }
        }
    }

    private fun cancelTransfer() {
        // Nothing happens when there is no job or the job has already finished, which keeps the
        // counters from dropping twice after a completion.
        val currentJob = transferJob ?: return
        if (!currentJob.isActive) return
        // The generation is bumped before the transports and the job are cancelled.
        transferGeneration += 1
        transport.cancel()
        nearbySender.cancel()
        transferJob?.cancel(); transferJob = null
        simpleP2pDialog?.dispose()
        // Clamped the same way as in transferCompleted.
        activeTransfers = (activeTransfers - 1).coerceAtLeast(0)
        activeValue.text = activeTransfers.toString()
        setBusy(false)
        hideTransferProgress()
        setStatus("Передача отменена")
        addActivity("Передача отменена", "Соединение закрыто пользователем", "Отменено", false)
    }

}
