/*
 * Expands the chosen paths into send items and streams them to a device. Progress, the final
 * summary and any error are pushed back through window.ui. Every UI update is skipped once
 * window.transferGeneration differs from the generation given at construction, so a replaced
 * transfer cannot overwrite the display of a newer one.
 */
package com.elnedex.filepulse.desktop

import java.nio.file.Path
import java.util.concurrent.CancellationException

internal class SendPathsToDeviceTask(
    private val paths: List<Path>,
    private val window: FilePulseDesktopWindow,
    private val device: DesktopDiscoveredDevice,
    private val generation: Long,
) {
    fun run() {
        try {
            val items = DesktopFiles.expand(paths)
            // The callback runs for each progress report with the current item and the byte counts
            // sent and total. These counts feed the progress bar directly.
            val summary = window.nearbySender.send(device.url, items) { item, sent, total ->
                sendProgress(generation, device, item, sent, total)
            }
            window.ui {
                if (generation == window.transferGeneration) {
                    window.transferCompleted(
                        window.localized(
                            "Отправлено на ${device.name}",
                            "Надіслано на ${device.name}",
                        ),
                        summary,
                    )
                }
            }
        } catch (e: CancellationException) {
            // A cancelled transfer exits without touching the UI, so no error is shown for it.
            return
        } catch (error: Throwable) {
            window.ui {
                if (generation == window.transferGeneration) {
                    // An error is reported only while this transfer is still the current
                    // generation.
                    window.finishWithError(error)
                }
            }
        }
    }

    private fun sendProgress(
        generation: Long,
        device: DesktopDiscoveredDevice,
        item: DesktopSendItem,
        sent: Long,
        total: Long,
    ) {
        window.ui {
            if (generation == window.transferGeneration) {
                val title = window.localized(
                    "Отправка на ${device.name}",
                    "Надсилання на ${device.name}",
                )
                window.updateTransferProgress(
                    title = title,
                    details = window.localized(
                        "${item.displayName} • ${formatBytes(sent)} из ${formatBytes(total)}",
                        "${item.displayName} • ${formatBytes(sent)} з ${formatBytes(total)}",
                    ),
                    current = sent,
                    total = total,
                )
            }
        }
    }
}
