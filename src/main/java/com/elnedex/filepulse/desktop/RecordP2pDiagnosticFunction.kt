/*
 * Adapts the window's recordP2pDiagnostic as a plain (String) -> Unit callback.
 */
package com.elnedex.filepulse.desktop

internal class RecordP2pDiagnosticFunction(
    private val receiver: FilePulseDesktopWindow,
) : (String) -> Unit {
    override fun invoke(message: String) {
        receiver.recordP2pDiagnostic(message)
    }
}
