/*
 * Holds the title and subtitle text shown for a page.
 */
package com.elnedex.filepulse.desktop

internal data class PageInfo(
    val title: String,
    val subtitle: String
)
