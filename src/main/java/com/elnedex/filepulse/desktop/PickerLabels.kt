/*
 * Bundles six display strings for a picker, such as its cancel and apply labels.
 */
package com.elnedex.filepulse.desktop

internal data class PickerLabels(
    val subtitle: String,
    val quickColors: String,
    val cancel: String,
    val apply: String,
    val before: String,
    val after: String
)
