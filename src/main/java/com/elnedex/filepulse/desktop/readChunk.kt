/*
 * Reads exactly `wanted` bytes, so `wanted` must be non-negative: toUInt wraps negative values.
 */
package com.elnedex.filepulse.desktop

import computer.iroh.RecvStream

private suspend fun RecvStream.readChunk(wanted: Int): ByteArray =
    readExact(wanted.toUInt())
