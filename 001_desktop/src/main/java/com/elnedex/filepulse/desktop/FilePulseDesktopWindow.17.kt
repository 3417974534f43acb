/*
 * Builds the main Swing window for sending and receiving files, and runs one transfer at a time on
 * a background coroutine scope. Navigation swaps named cards in two card panels. One pair is the
 * page cards, and the other is the send/receive mode cards, which exist twice: once full and once
 * simple. Starting a transfer checks the input, increments a generation counter and launches a
 * job. Every progress or result callback runs through `ui` and only acts if its captured
 * generation still matches the counter, so callbacks from a replaced or abandoned transfer change
 * nothing.
 */
package com.elnedex.filepulse.desktop

import java.awt.BorderLayout
import java.awt.CardLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.Font
import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.CancellationException
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextArea
import javax.swing.JTextField
import javax.swing.border.EmptyBorder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class FilePulseDesktopWindow : JFrame(AppInfo.NAME) {
    /**
     * SupervisorJob keeps a failed transfer from cancelling the scope, so later launches still
     * work. Dispatchers.IO suits the blocking file and network work that the launched code
     * performs.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Holds the most recent launched transfer; both start methods refuse to launch while it is
     * still active.
     */
    private var transferJob: Job? = null
    private val pageCards = CardLayout()
    private val pages = JPanel(pageCards)
    private val transferCards = CardLayout()
    private val transferPages = JPanel(transferCards)
    private val sendTab = TransferTabButton("Отправить")
    private val receiveTab = TransferTabButton("Получить")
    private val pageTitle = JLabel("Обзор")
    private val newTransferButton = GradientButton("+ Новая передача")
    private val navButtons = mutableListOf<NavButton>()
    private val statusLabel = JLabel("Готов к передаче")
    private val globalProgress = TransferProgressBar()
    /**
     * Bumped on every accepted start. For example, if transfer 3 is still delivering callbacks
     * when transfer 4 starts, its checks compare 3 with 4 and skip every UI update.
     */
    private var transferGeneration = 0L
    /**
     * Files and folders queued for sending; startSending works on a copy of this list, never the
     * list itself.
     */
    private val selectedRoots = mutableListOf<Path>()
    /**
     * Starts hidden and is hidden again at the start of each send, so a ticket from an earlier
     * send is not left on screen.
     */
    private val ticketPanel = RoundedPanel(DesktopTheme.cardRadius + 2, DesktopTheme.background).apply {
        layout = BorderLayout(0, 10)
        border = BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(DesktopTheme.line),
            BorderFactory.createEmptyBorder(14, 14, 14, 14),
        )
        preferredSize = Dimension(500, 135)
        minimumSize = Dimension(520, 135)
        maximumSize = Dimension(Int.MAX_VALUE, 155)
        isVisible = false
    }
    private val receiveCode = JTextField(28).apply {
        horizontalAlignment = JTextField.CENTER
        preferredSize = Dimension(520, 38)
        minimumSize = Dimension(520, 38)
        maximumSize = Dimension(Int.MAX_VALUE, 38)
    }
    private val receiveDestination = JTextField(28).apply {
        preferredSize = Dimension(470, 38)
        minimumSize = Dimension(300, 38)
        maximumSize = Dimension(Int.MAX_VALUE, 38)
    }
    private val simpleTransferCards = CardLayout()
    private val simpleTransferPages = JPanel(simpleTransferCards)
    private val simpleSendTab = SegmentedTabButton("Отправить")
    private val simpleReceiveTab = SegmentedTabButton("Получить")
    /**
     * Maps each page card name to its header texts; showPage uses getValue, so a name missing here
     * throws NoSuchElementException after the card has already switched.
     */
    private val pageInfo = mapOf(
        "dashboard" to PageInfo("Обзор", AppInfo.NAME),
        "send" to PageInfo("Новая передача", "Параметры отправителя"),
        "receive" to PageInfo("Новая передача", "Параметры отправителя"),
    )

    /**
     * The Cancel button is the only path from this bar into cancelTransfer; the bar also hosts the
     * shared progress bar.
     */
    private fun buildStatusBar(): JPanel = JPanel(BorderLayout(12, 0)).apply {
        background = DesktopTheme.sidebar
        border = BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(1, 0, 0, 0, DesktopTheme.line),
            EmptyBorder(11, 26, 11, 26),
        )
        statusLabel.applyTextStyle(12f, DesktopTheme.textSecondary)
        add(statusLabel, BorderLayout.WEST)
        globalProgress.foreground = DesktopTheme.accentEnd
        globalProgress.background = DesktopTheme.panelLight
        globalProgress.border = null
        globalProgress.preferredSize = Dimension(320, 7)
        add(globalProgress, BorderLayout.CENTER)
        add(secondaryButton("Отмена").apply { addActionListener { cancelTransfer() } }, BorderLayout.EAST)
    }

    /**
     * Stacks a bold title above a read-only, non-focusable text area that wraps the subtitle to at
     * most two lines, which a 36-pixel height cap enforces.
     */
    private fun sectionHeader(title: String, subtitle: String): JPanel = JPanel().apply {
        isOpaque = false
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
        add(JLabel(title).applyTextStyle(18f, DesktopTheme.textPrimary, Font.BOLD))
        add(Box.createVerticalStrut(3))
        add(JTextArea(subtitle).apply {
            isEditable = false
            isFocusable = false
            isOpaque = false
            lineWrap = true
            wrapStyleWord = true
            rows = 2
            font = DesktopTheme.font(12f)
            foreground = DesktopTheme.textSecondary
            border = null
            maximumSize = Dimension(Int.MAX_VALUE, 36)
            alignmentX = Component.LEFT_ALIGNMENT
        })
    }

    /**
     * Wraps the text in HTML with a fixed pixel width, which makes the JLabel wrap lines at that
     * width.
     */
    private fun wrappedLabel(text: String, width: Int): JLabel =
        JLabel("<html><div style='width:${width}px; line-height:1.5'>$text</div></html>").applyTextStyle(
            13f,
            DesktopTheme.textSecondary,
        )

    /**
     * Gives the same wrapping look as a text area instead of HTML, capped at a height of 40
     * pixels.
     */
    private fun compactWrappedText(text: String): JTextArea = JTextArea(text).apply {
        isEditable = false
        isFocusable = false
        isOpaque = false
        lineWrap = true
        wrapStyleWord = true
        font = DesktopTheme.font(12f)
        foreground = DesktopTheme.textSecondary
        border = null
        rows = 2
        preferredSize = Dimension(330, 34)
        maximumSize = Dimension(Int.MAX_VALUE, 40)
        alignmentX = Component.LEFT_ALIGNMENT
    }

    private fun JTextField.applyFieldStyle() {
        background = DesktopTheme.panelLight
        foreground = DesktopTheme.textPrimary
        caretColor = DesktopTheme.textPrimary
        border = BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(DesktopTheme.line, 1, true),
            EmptyBorder(9, 11, 9, 11),
        )
    }

    /**
     * Keeps the visible card, the header texts, the "new transfer" button and the highlight on
     * each nav button in step. The button shows only on "dashboard", and a nav button is selected
     * only when its destination equals the page name.
     */
    private fun showPage(page: String) {
        pageCards.show(pages, page)
        val info = pageInfo.getValue(page)
        pageTitle.text = info.title
        pageSubtitle.text = info.subtitle
        newTransferButton.isVisible = page == "dashboard"
        navButtons.forEach { it.setSelectedNav(it.destination == page) }
    }

    /**
     * Switches both the full and the simple mode panels and their tabs together so they never
     * disagree; mode is expected to be "send" or "receive".
     */
    private fun showTransferMode(mode: String) {
        transferCards.show(transferPages, mode)
        sendTab.setSelectedTab(mode == "send")
        receiveTab.setSelectedTab(mode == "receive")
        simpleTransferCards.show(simpleTransferPages, mode)
        simpleSendTab.setSelectedTab(mode == "send")
        simpleReceiveTab.setSelectedTab(mode == "receive")
    }

    fun openTransferPreview(mode: String) {
        showTransferMode(mode)
    }

    /**
     * Sends are assumed to start on the UI thread, since the checks below read and change Swing
     * state and shared fields without locking.
     */
    private fun startSending() {
        if (transferJob?.isActive == true) return
        // The snapshot lets the user edit the selection while the job runs without changing what
        // gets sent.
        val roots = selectedRoots.toList()
        if (roots.isEmpty()) {
            showError("Добавьте файлы или папку для отправки")
            return
        }
        // Captured before launching, so the job's callbacks can tell whether they still belong to
        // the current transfer.
        val generation = ++transferGeneration
        setBusy(true)
        ticketPanel.isVisible = false
        beginTransfer()
        updateTransferProgress(
            "Подготовка файлов",
            "Собираем данные для защищённой передачи",
            indeterminate = true,
        )
        transferJob = scope.launch {
            sendRoots(roots, generation)
        }
    }

    /**
     * Validates the ticket and the destination before any state changes, so a rejected start
     * leaves the counter and the UI untouched.
     */
    private fun startReceiving() {
        if (transferJob?.isActive == true) return
        val ticket = receiveCode.text.trim()
        if (ticket.isEmpty()) {
            showError("Вставьте P2P-код подключения")
            return
        }
        // Paths.get can throw on malformed input; the return inside getOrElse exits startReceiving
        // because getOrElse is inline.
        val destination = runCatching { Paths.get(receiveDestination.text.trim()) }
            .getOrElse {
                showError("Некорректная папка сохранения")
                return
            }
        // The destination is saved only after parsing succeeds, and before the transfer begins.
        val generation = ++transferGeneration
        persistDestination(destination)
        setBusy(true)
        beginTransfer()
        updateTransferProgress(
            "Подключение к отправителю",
            "Устанавливаем защищённое P2P-соединение",
            indeterminate = true,
        )
        // The callbacks passed to receive report, in the order given, connection established, file
        // started and bytes received; each one hops to the UI through `ui` and checks the
        // generation first.
        transferJob = scope.launch {
            try {
                val summary = transport.receive(
                    ticket,
                    destination,
                    {
                        ui {
                            if (generation == transferGeneration) {
                                updateTransferProgress(
                                    "Соединение установлено",
                                    "Ожидаем данные от отправителя",
                                    indeterminate = true,
                                )
                            }
                        }
                    },
                    { name, _ ->
                        ui {
                            // Passing 0 of 1 resets the bar to a determinate empty state for each
                            // new file before its byte counts arrive.
                            if (generation == transferGeneration) {
                                updateTransferProgress(
                                    "Получение файла",
                                    name,
                                    0,
                                    1,
                                )
                            }
                        }
                    },
                    { name, received, total ->
                        ui {
                            if (generation == transferGeneration) {
                                updateTransferProgress(
                                    "Получение файла",
                                    "$name • ${received.formatBytes()} из ${total.formatBytes()}",
                                    received,
                                    total,
                                )
                            }
                        }
                    },
                )
                // Completion is also checked against the generation, so a transfer that was
                // superseded while it finished reports nothing.
                ui {
                    if (generation == transferGeneration) transferCompleted("Получено", summary)
                }
            } catch (e: CancellationException) {
                // A cancelled transfer is not reported as an error.
            } catch (error: Throwable) {
                // This catch must stay after the CancellationException catch; kotlinx cancellation
                // uses that same exception type, and otherwise a cancelled job would be shown as a
                // failure.
                ui {
                    if (generation == transferGeneration) finishWithError(error)
                }
            }
        }
    }
}
