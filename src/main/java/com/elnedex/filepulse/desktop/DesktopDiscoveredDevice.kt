/*
 * Immutable record of one discovered device and when it was last seen.
 */
package com.elnedex.filepulse.desktop

data class DesktopDiscoveredDevice(
    val id: String,
    val name: String,
    val url: String,
    val type: String,
    val address: String,
    val lastSeenMillis: Long
)
