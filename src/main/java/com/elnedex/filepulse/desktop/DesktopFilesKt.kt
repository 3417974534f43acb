@file:JvmName("DesktopFilesKt")

package com.elnedex.filepulse.desktop

/**
 * With 1536 bytes this gives "1.5 КБ"; values of 100 or more drop the decimal, e.g. "150 МБ".
 */
internal fun formatBytes(bytes: Long): String {
    if (bytes < 1024) return "$bytes Б"
    val units = arrayOf("КБ", "МБ", "ГБ", "ТБ")
    var value = bytes.toDouble()
    var unit = -1
    // Division stops at ТБ, so larger sizes stay in terabytes.
    while (value >= 1024 && unit < units.lastIndex) {
        value /= 1024
        unit++
    }
    return if (value >= 100) "%.0f %s".format(value, units[unit]) else "%.1f %s".format(value, units[unit])
}
