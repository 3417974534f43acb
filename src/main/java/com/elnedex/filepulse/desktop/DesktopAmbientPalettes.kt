/*
 * Named pairs of primary and secondary colours. linkedMapOf keeps the listed order whenever the
 * presets are iterated.
 */
package com.elnedex.filepulse.desktop

import java.awt.Color

internal object DesktopAmbientPalettes {
    val presets = linkedMapOf(
        "aurora" to (Color(0x753BFF) to Color(0x087EFF)),
        "violet" to (Color(0x7C3AED) to Color(0xC026D3)),
        "blue" to (Color(0x2563EB) to Color(0x0EA5E9)),
        "pink" to (Color(0xDB2777) to Color(0xF43F5E)),
        "cyan" to (Color(0x0891B2) to Color(0x22D3EE)),
    )
}
