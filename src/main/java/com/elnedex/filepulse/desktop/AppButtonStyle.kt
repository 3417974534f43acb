/*
 * Chooses how AppButton paints: accent gradient fill or flat outlined panel.
 */
package com.elnedex.filepulse.desktop

enum class AppButtonStyle {
    PRIMARY,
    SECONDARY,
}
