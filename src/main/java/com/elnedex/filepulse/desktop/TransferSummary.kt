/*
 * Holds a transfer's file count and total size in bytes.
 */
package com.elnedex.filepulse.desktop

data class TransferSummary(val fileCount: Int, val totalBytes: Long)
