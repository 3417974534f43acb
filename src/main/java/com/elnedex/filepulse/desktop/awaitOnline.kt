package com.elnedex.filepulse.desktop

import computer.iroh.Endpoint

// Suspends until the endpoint is online, then reports success.
internal suspend fun Endpoint.awaitOnline(): Boolean {
    online()
    // This is always true; failure shows only as an exception or endless suspension.
    return true
}
