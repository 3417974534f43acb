/*
 * Disposes the dialog when its close button is used, then drops the window's simpleP2pDialog
 * reference.
 */
package com.elnedex.filepulse.desktop

import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import javax.swing.JDialog

private class SimpleP2pDialogListener(
    private val dialog: JDialog,
    private val window: FilePulseDesktopWindow,
) : WindowAdapter() {
    override fun windowClosing(event: WindowEvent) {
        dialog.dispose()
    }

    override fun windowClosed(event: WindowEvent) {
        // This identity check leaves the field alone if it already points to a different dialog.
        if (window.simpleP2pDialog === dialog) {
            window.simpleP2pDialog = null
        }
    }
}
