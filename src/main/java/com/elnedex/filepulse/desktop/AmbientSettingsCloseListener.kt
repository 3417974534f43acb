/*
 * When the watched window closes, this listener puts the preview panel's ambient settings back to
 * the value it was given at construction.
 */
package com.elnedex.filepulse.desktop

import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent

private class AmbientSettingsCloseListener(
    private val preview: AmbientGradientPanel,
    private val original: DesktopAmbientSettings,
) : WindowAdapter() {
    override fun windowClosed(event: WindowEvent) {
        preview.ambientSettings = original
    }
}
