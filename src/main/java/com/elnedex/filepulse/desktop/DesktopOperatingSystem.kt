/*
 * Names the three operating-system categories the desktop code branches on.
 */
package com.elnedex.filepulse.desktop

enum class DesktopOperatingSystem {
    WINDOWS,
    LINUX,
    OTHER,
}
