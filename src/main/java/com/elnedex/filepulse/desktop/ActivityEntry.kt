/*
 * Immutable record of one activity-log entry, stamped with the current local time by default.
 */
package com.elnedex.filepulse.desktop

import java.time.LocalTime

internal data class ActivityEntry(
    val title: String,
    val details: String,
    val status: String,
    val successful: Boolean,
    val time: LocalTime = LocalTime.now(),
)
