/*
 * Checks that two discovery instances on different ports find each other over multicast, each
 * seeing only the other's URL. It then closes one and checks that the other's list empties, but
 * not within four seconds of the close. Each instance's callback pushes every device list it
 * reports into its own queue, and await drains that queue.
 */
package com.elnedex.filepulse.desktop

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Needs multicast: run inside ../shared/netns-run. */
class DesktopDeviceDiscoveryTest {
    /**
     * Polls in one-second slices until the deadline and returns the first list the predicate
     * accepts. Lists that fail the test are thrown away, so an early non-matching report does not
     * end the wait.
     */
    private fun LinkedBlockingQueue<List<DesktopDiscoveredDevice>>.await(seconds: Long, test: (List<DesktopDiscoveredDevice>) -> Boolean): List<DesktopDiscoveredDevice> {
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds)
        while (System.nanoTime() < deadline) poll(1, TimeUnit.SECONDS)?.takeIf(test)?.let { return it }
        throw AssertionError("no matching device list within $seconds s")
    }

    @Test
    fun `two instances find each other and a silent one drops out`() {
        val firstSees = LinkedBlockingQueue<List<DesktopDiscoveredDevice>>()
        val secondSees = LinkedBlockingQueue<List<DesktopDiscoveredDevice>>()
        val first = DesktopDeviceDiscovery { firstSees += it }
        val second = DesktopDeviceDiscovery { secondSees += it }
        try {
            first.start(41001)
            second.start(41002)
            // single() also fails if the instance lists itself or any extra device, so this proves
            // each side sees exactly one peer.
            assertTrue(firstSees.await(5) { it.isNotEmpty() }.single().url.endsWith(":41002"))
            assertTrue(secondSees.await(5) { it.isNotEmpty() }.single().url.endsWith(":41001"))
            second.close()
            val closed = System.nanoTime()
            firstSees.await(9) { it.isEmpty() }
            // The emptied list must arrive more than four seconds after close, so a silent device
            // stays listed for a while before it drops out.
            assertTrue(System.nanoTime() - closed > TimeUnit.SECONDS.toNanos(4))
        } finally {
            first.close()
            // On the normal path second was already closed above, so this relies on close
            // tolerating a second call.
            second.close()
        }
    }
}
