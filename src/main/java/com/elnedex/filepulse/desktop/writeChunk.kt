/*
 * Writes the entire chunk to the send stream, suspending until all bytes are written.
 */
package com.elnedex.filepulse.desktop

import computer.iroh.SendStream

private suspend fun SendStream.writeChunk(chunk: ByteArray) {
    writeAll(chunk)
}
