/*
 * Waits for the next incoming connection and throws once the endpoint is closed.
 */
package com.elnedex.filepulse.desktop

import computer.iroh.Endpoint
import computer.iroh.Incoming

internal suspend fun Endpoint.acceptIncoming(): Incoming =
    acceptNext() ?: error("P2P-подключение было закрыто")
