/*
 * Finds other devices on the local network over UDP multicast and announces this computer to them.
 * start binds a shared socket, then runs two loops on the IO scope. One receives and parses
 * packets into the devices map. The other sends three versions of an announcement every 1.5 s.
 * After every packet or timeout, stale entries are dropped and the sorted list goes to
 * onDevicesChanged. close cancels both loops and closes the socket.
 */
package com.elnedex.filepulse.desktop

import java.net.DatagramPacket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.MulticastSocket
import java.net.NetworkInterface
import java.net.SocketAddress
import java.util.Base64
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class DesktopDeviceDiscovery(
    private val onDevicesChanged: (List<DesktopDiscoveredDevice>) -> Unit
) : AutoCloseable {
    /**
     * SupervisorJob keeps a failure in one loop from cancelling the other loop.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * A fresh id per instance. parse drops packets carrying it, so the computer never lists its
     * own announcements when the group echoes them back.
     */
    private val deviceId = UUID.randomUUID().toString()
    private val deviceName = runCatching { InetAddress.getLocalHost().hostName }.getOrDefault(DesktopPlatform.computerNameFallback)
    private val devices = ConcurrentHashMap<String, DesktopDiscoveredDevice>()
    private var socket: MulticastSocket? = null
    private var receiveJob: Job? = null
    private var announceJob: Job? = null

    fun start(receiverPort: Int) {
        // Repeated calls do nothing once the loops exist.
        if (receiveJob != null) return
        val group = InetAddress.getByName(GROUP)
        val multicast = MulticastSocket(null as SocketAddress?).apply {
            reuseAddress = true
            // Without traffic, receive throws after 1.5 s. runCatching swallows that, so the loop
            // still reaches publishActive and expires silent devices.
            soTimeout = 1_500
            bind(InetSocketAddress(PORT))
        }
        val networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
            .filter { nic -> runCatching { nic.isUp && !nic.isLoopback && nic.supportsMulticast() }.getOrDefault(false) }
        networkInterfaces.forEach { nic ->
            runCatching { multicast.joinGroup(InetSocketAddress(group, PORT), nic) }
        }
        // With no usable interface, the group is joined on the default one.
        if (networkInterfaces.isEmpty()) {
            runCatching { multicast.joinGroup(group) }
        }
        socket = multicast
        receiveJob = scope.launch {
            val buffer = ByteArray(2048)
            while (isActive) {
                runCatching {
                    val packet = DatagramPacket(buffer, buffer.size)
                    multicast.receive(packet)
                    // A FILEPULSE1 packet carries no type: the device keeps the type its other packets gave.
                    parse(packet)?.let { found ->
                        val knownType = devices[found.id]?.type.takeIf { found.type == "unknown" }
                        devices[found.id] = knownType?.let { found.copy(type = it) } ?: found
                    }
                }
                publishActive()
            }
        }
        announceJob = scope.launch {
            // Only the third format carries this name field, and parse never reads parts[5].
            val encodedName = Base64.getUrlEncoder().withoutPadding().encodeToString(deviceName.toByteArray())
            while (isActive) {
                val payloads = listOf(
                    "$MAGIC_V1|$deviceId|$deviceName|$receiverPort",
                    "$MAGIC_V2|$deviceId|$deviceName|$receiverPort|computer",
                    "$MAGIC_V3|$deviceId|$deviceName|$receiverPort|computer|$encodedName"
                )
                payloads.forEach { payload ->
                    val bytes = payload.toByteArray()
                    if (networkInterfaces.isEmpty()) {
                        runCatching { multicast.send(DatagramPacket(bytes, bytes.size, group, PORT)) }
                    } else {
                        networkInterfaces.forEach { nic ->
                            runCatching {
                                // The outgoing interface is switched before each send, so every
                                // announcement leaves once per joined interface.
                                multicast.networkInterface = nic
                                multicast.send(DatagramPacket(bytes, bytes.size, group, PORT))
                            }
                        }
                    }
                }
                // With STALE_MS at 6000, a peer vanishes after missing four 1.5 s rounds.
                delay(1_500)
            }
        }
    }

    /**
     * The list empties at once. Peers come back as their next announcements arrive.
     */
    fun refresh() {
        devices.clear()
        onDevicesChanged(emptyList())
    }

    private fun parse(packet: DatagramPacket): DesktopDiscoveredDevice? {
        val text = packet.data.decodeToString(0, packet.length)
        val parts = text.split('|', limit = 6)
        if (parts.size !in 4..6 || parts[0] !in setOf(MAGIC_V1, MAGIC_V2, MAGIC_V3) || parts[1] == deviceId) return null
        val httpPort = parts[3].toIntOrNull()?.takeIf { it in 1..65535 } ?: return null
        // The sender's packet address, not any field of the payload, forms the url.
        val host = packet.address.hostAddress.orEmpty()
        val deviceType = parts.getOrNull(4)?.lowercase()?.takeIf { it in DEVICE_TYPES }
            ?: "unknown"
        return DesktopDiscoveredDevice(
            id = parts[1],
            name = parts[2].ifBlank { host },
            url = "http://$host:$httpPort",
            type = deviceType,
            address = host,
            lastSeenMillis = System.currentTimeMillis()
        )
    }

    private fun publishActive() {
        val now = System.currentTimeMillis()
        // The age test uses >=, so an entry last seen exactly 6000 ms ago is removed.
        devices.entries.removeIf { now - it.value.lastSeenMillis >= STALE_MS }
        onDevicesChanged(devices.values.sortedBy { it.name.lowercase() })
    }

    override fun close() {
        announceJob?.cancel()
        receiveJob?.cancel()
        // Closing the socket also ends any receive still blocked on it.
        runCatching { socket?.close() }
        scope.cancel()
        devices.clear()
    }

    private companion object {
        const val GROUP = "239.255.42.99"
        const val PORT = 45888
        const val MAGIC_V1 = "FILEPULSE1"
        const val MAGIC_V2 = "FILEPULSE2"
        const val MAGIC_V3 = "FILEPULSE3"
        const val STALE_MS = 6_000L
        val DEVICE_TYPES = setOf("phone", "tablet", "tv", "computer")
    }
}
