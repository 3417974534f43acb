/*
 * Expands the selected roots into files, shares them through the window's transport and reports
 * the ticket, progress, result or error back to the window. Each window update runs inside
 * window.ui and is dropped unless generation still equals window.transferGeneration, so an older,
 * superseded transfer cannot overwrite the current one.
 */
package com.elnedex.filepulse.desktop

import java.nio.file.Path
import java.util.concurrent.CancellationException

internal class StartSendingTask(
    private val roots: List<Path>,
    private val window: FilePulseDesktopWindow,
    private val generation: Long,
) {
    suspend fun run() {
        try {
            val items = DesktopFiles.expand(roots)
            // Clamped to at least 1 so that an empty list, or one of only empty files, still gives
            // a positive total for the progress display.
            val total = items.sumOf { it.sizeBytes }.coerceAtLeast(1)
            // Each file's starting byte within all files together: sizes 100 and 50 give offsets 0
            // and 100, so 20 bytes sent of the second file report 120 of 150.
            val offsets = HashMap<Path, Long>()
            var currentOffset = 0L
            items.forEach { item ->
                offsets[item.path] = currentOffset
                currentOffset += item.sizeBytes
            }
            window.ui {
                if (generation == window.transferGeneration) window.sendSummary.text = "${ items.size} файлов • ${formatBytes(items.sumOf { it.sizeBytes })}"
            }
            val summary = window.transport.share(
                items,
                { ticket ->
                    window.ui { if (generation == window.transferGeneration) window.showTicket(ticket) }
                },
                { item, sent, _ ->
                    window.ui {
                        val completedBefore = offsets[item.path] ?: 0L
                        val completed = completedBefore + sent
                        if (generation == window.transferGeneration) {
                            window.updateTransferProgress(
                                "Отправка файлов",
                                "${item.displayName} • ${formatBytes(completed)} из ${formatBytes(total)}",
                                completed,
                                total,
                            )
                        }
                    }
                },
            )
            window.ui { if (generation == window.transferGeneration) window.transferCompleted("Отправлено", summary) }
        } catch (cancelled: CancellationException) {
            // Отменённая передача не показывается как ошибка.
        } catch (error: Throwable) {
            window.ui { if (generation == window.transferGeneration) window.finishWithError(error) }
        }
    }
}
