/*
 * Adapts the window's recordP2pDiagnostic as a plain (String) -> Unit callback.
 */
package com.elnedex.filepulse.desktop

internal class RecordP2pDiagnosticFunction(
    private val receiver: FilePulseDesktopWindow,
) : (String) -> Unit {
    override fun invoke(p1: String) {
        receiver.recordP2pDiagnostic(p1)
    }
}
