/*
 * Downloads each remote entry from a discovered device into one destination folder. It then
 * reports the result through window.ui: an activity entry and a status line on success, or
 * finishWithError on failure.
 */
package com.elnedex.filepulse.desktop

import java.nio.file.Path

internal class DownloadRemoteFilesTask(
    private val entries: List<RemoteFileEntry>,
    private val window: FilePulseDesktopWindow,
    private val device: DesktopDiscoveredDevice,
    private val destination: Path,
) {
    fun run() {
        runCatching {
            // Downloads run one after another. The first exception stops the remaining ones and
            // sends the whole task to onFailure, so no activity entry is logged for files that
            // were fetched before it.
            entries.map { window.remoteFilesClient.download(device.url, it, destination) }
        }.onSuccess { files ->
            window.ui {
                window.addActivity(
                    title = "Скачано с ${device.name}",
                    details = "${files.size} шт. • ${destination.toAbsolutePath()}",
                    status = "Готово",
                    success = true,
                )
                window.setStatus(
                    window.localized(
                        "Скачивание завершено",
                        "Завантаження завершено",
                    )
                )
            }
        }.onFailure { error ->
            window.ui {
                window.finishWithError(error)
            }
        }
    }
}
