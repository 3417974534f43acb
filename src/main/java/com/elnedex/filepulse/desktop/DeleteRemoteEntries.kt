/*
 * Deletes the given remote entries one by one on an IO coroutine. On success it reloads the
 * directory, and on failure it shows an error.
 */
package com.elnedex.filepulse.desktop

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun FilePulseDesktopWindow.deleteRemoteEntries(entries: List<RemoteFileEntry>, device: DesktopDiscoveredDevice, directory: RemoteDirectory) {
    // Deletion runs off the UI thread; results are posted back through ui { }
    CoroutineScope(Dispatchers.IO).launch {
        runCatching {
            // The first failing delete stops the loop, earlier deletions stay done and no reload
            // happens.
            entries.forEach { entry -> remoteFilesClient.delete(device.url, entry.id) }
        }.onSuccess {
            ui { loadRemoteDirectory(directory.id) }
        }.onFailure { error ->
            ui { showError(error.message ?: localized("Не удалось удалить", "Не вдалося видалити")) }
        }
    }
}
