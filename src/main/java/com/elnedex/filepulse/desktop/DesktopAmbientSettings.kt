/*
 * Holds the ambient display settings, with default colours equal to the aurora preset.
 */
package com.elnedex.filepulse.desktop

import java.awt.Color

internal data class DesktopAmbientSettings(
    val enabled: Boolean = true,
    val palette: String = "aurora",
    val primary: Color = Color(0x753BFF),
    val secondary: Color = Color(0x087EFF),
    val sizePercent: Int = 100,
    val speedPercent: Int = 100,
) {
    /**
     * Returns a copy with size clamped to 75–125 and speed to 50–150, so size 200 becomes 125 and
     * speed 10 becomes 50. The other fields are copied unchanged.
     */
    fun normalized(): DesktopAmbientSettings = copy(
        sizePercent = sizePercent.coerceIn(75, 125),
        speedPercent = speedPercent.coerceIn(50, 150),
    )
}
