package com.elnedex.filepulse.desktop

import computer.iroh.Connection
import computer.iroh.Endpoint
import computer.iroh.EndpointTicket
import java.nio.file.Files
import java.nio.file.Path

class DesktopP2pTransfer {
    /**
     * Volatile so another thread can observe or cancel the in-flight transfer.
     */
    @Volatile
    private var activeEndpoint: Endpoint? = null

    @Volatile
    private var activeConnection: Connection? = null

    @Volatile
    private var stage: String = "idle"

    suspend fun receive(
        rawTicket: String,
        destination: Path,
        onConnected: () -> Unit,
        onFileStarted: (relativePath: String, expectedBytes: Long) -> Unit,
        onProgress: (relativePath: String, transferredBytes: Long, expectedBytes: Long) -> Unit
    ): TransferSummary {
        val ticket = normalizeTicket(rawTicket)
        require(ticket.isNotBlank()) { "Введите P2P-код отправителя" }
        val root = destination.toAbsolutePath().normalize()
        Files.createDirectories(root)
        require(Files.isDirectory(root)) { "Выбранная папка сохранения недоступна" }
        stage = "binding-relay"
        val receiveEndpoint = bindRelayEndpoint()
        activeEndpoint = receiveEndpoint
        try {
            requireRelay(receiveEndpoint)
            stage = "connecting-to-sender"
            // The ticket is parsed only after the local relay endpoint is bound, so a malformed
            // code still reaches the finally block that shuts the endpoint down.
            EndpointTicket.fromString(ticket).use { peerTicket ->
                peerTicket.endpointAddr().use { peerAddress ->
                    diagnostic("peer-ticket relay=${peerAddress.relayUrl() ?: "none"}")
                    receiveEndpoint.connect(peerAddress, ALPN).use {
                        activeConnection = it
                        captureRoute(it, "sender-connected")
                        stage = "receiving"
                        onConnected()
                        val summary = it.openBi().use { request ->
                            request.send().use { sender ->
                                sender.writeAll(REQUEST_MAGIC + REQUEST_ACK_CAPABILITY)
                                sender.finish()
                            }
                            try {
                                val result = request.recv().use { receiver ->
                                    receiveSession(receiver, root, onFileStarted, onProgress)
                                }
                                // The acknowledgement goes out only after the whole session has
                                // been read, so the sender learns of success only once every file
                                // is written.
                                sendAcknowledgement(it, error = null)
                                result
                            } catch (error: Throwable) {
                                // Report the failure to the sender, then rethrow the original error.
                                runCatching { sendAcknowledgement(it, error) }
                                throw error
                            }
                        }
                        return summary
                    }
                }
            }
        } catch (error: Throwable) {
            diagnostic("failed: ${error::class.java.simpleName}: ${error.message.orEmpty()}")
            throw error
        } finally {
            activeConnection = null
            activeEndpoint = null
            // Shutdown failure is ignored so close still runs.
            runCatching { receiveEndpoint.shutdown() }
            receiveEndpoint.close()
        }
    }

    companion object {
        private val ALPN = "filepulse/p2p/1".encodeToByteArray()
        private val REQUEST_MAGIC = "FPGET001".encodeToByteArray()
        private val REQUEST_ACK_CAPABILITY = "ACK1".encodeToByteArray()
    }
}
