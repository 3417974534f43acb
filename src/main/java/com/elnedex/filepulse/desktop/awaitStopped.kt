/*
 * Suspends until the send stream is stopped, returning the ULong that stopped() yields.
 */
package com.elnedex.filepulse.desktop

import computer.iroh.SendStream

private suspend fun SendStream.awaitStopped(): ULong = stopped()
