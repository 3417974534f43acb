/*
 * Uploads each file in turn into one remote directory on a discovered device. Afterwards it logs
 * an activity entry on the window, sets a localized status and reloads that directory. The first
 * upload that throws stops the remaining files, and the error goes to finishWithError instead.
 */
package com.elnedex.filepulse.desktop

import java.nio.file.Path

internal class UploadRemoteFilesTask(
    private val files: List<Path>,
    private val window: FilePulseDesktopWindow,
    private val device: DesktopDiscoveredDevice,
    private val directory: RemoteDirectory,
) {
    fun run() {
        runCatching {
            files.forEach { file ->
                window.remoteFilesClient.upload(device.url, directory.id, file)
            }
        }.onSuccess {
            window.ui {
                window.addActivity(
                    "Файлы загружены на ${device.name}",
                    "${files.size} шт.",
                    "Готово",
                    true,
                )
                window.setStatus(window.localized(
                    "Файлы загружены на ${device.name}",
                    "Файли завантажено на ${device.name}",
                ))
                window.loadRemoteDirectory(directory.id)
            }
        }.onFailure { error ->
            window.ui { window.finishWithError(error) }
        }
    }
}
