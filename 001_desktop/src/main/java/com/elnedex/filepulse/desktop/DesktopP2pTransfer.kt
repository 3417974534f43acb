package com.elnedex.filepulse.desktop

import computer.iroh.Connection
import computer.iroh.Endpoint
import computer.iroh.EndpointTicket
import kotlinx.coroutines.withTimeout

class DesktopP2pTransfer(
    private val customRelayUrl: () -> String? = { null },
    private val onDiagnostic: (String) -> Unit = {},
) {
    @Volatile
    private var activeEndpoint: Endpoint? = null

    @Volatile
    private var activeConnection: Connection? = null

    @Volatile
    private var stage: String = "idle"

    @Volatile
    private var route: String = "route=not-connected"

    suspend fun share(
        items: List<DesktopSendItem>,
        onTicketReady: (String) -> Unit,
        onProgress: (DesktopSendItem, Long, Long) -> Unit,
    ): TransferSummary {
        require(items.isNotEmpty()) { "Выберите хотя бы один файл или папку" }
        // Rejects more than 10,000 items in one transfer.
        require(items.size <= 10_000) { "Слишком много файлов для одной передачи" }
        require(items.all { it.sizeBytes >= 0 }) { "Не удалось определить размер файла" }
        stage = "binding-relay"
        val endpoint = bindRelayEndpoint()
        activeEndpoint = endpoint
        try {
            requireRelay(endpoint)
            val ticket = endpoint.addr().use { address ->
                EndpointTicket.fromAddr(address).use { endpointTicket ->
                    "filepulse-p2p://$endpointTicket"
                }
            }
            diagnostic("ticket-ready")
            onTicketReady(ticket)
            stage = "waiting-for-receiver"
            // Waits up to 30 minutes (1,800,000 ms) for a receiver to dial the ticket before
            // giving up with a timeout.
            val incoming = withTimeout(1_800_000L) { endpoint.accept() }
            incoming.use { request ->
                request.accept().use { accepting ->
                    require(accepting.alpn().contentEquals(ALPN)) {
                        "Получатель использует несовместимый P2P-протокол"
                    }
                    accepting.connect().use { connection ->
                        activeConnection = connection
                        captureRoute(connection, "receiver-connected")
                        stage = "sending"
                        connection.acceptBi().use { stream ->
                            // The receiver may append an acknowledgement capability after the request magic.
                            val supportsAcknowledgement = stream.recv().use { requestStream ->
                                val requestBytes = requestStream.readExact(REQUEST_MAGIC.size.toUInt())
                                require(requestBytes.contentEquals(REQUEST_MAGIC)) { "Получен некорректный запрос P2P" }
                                // Anything after the magic, up to 16 bytes, is read as a
                                // capability; only an exact "ACK1" turns on acknowledgement, so an
                                // empty tail or any other bytes mean none.
                                requestStream.readToEnd(16u).contentEquals(REQUEST_ACK_CAPABILITY)
                            }
                            stream.send().use { sender ->
                                sendSession(sender, items, onProgress)
                            }
                            // Waits for the receiver's acknowledgement only when it asked for one,
                            // so older receivers are not left blocking the close.
                            if (supportsAcknowledgement) {
                                awaitAcknowledgement(connection)
                            }
                        }
                    }
                }
            }
            // The total counts declared sizes, not the bytes actually read.
            return TransferSummary(items.size, items.sumOf { it.sizeBytes })
        } catch (error: Throwable) {
            diagnostic("failed: ${error.javaClass.simpleName}: ${error.message.orEmpty()}")
            throw error
        } finally {
            // These fields are cleared on every exit, success or failure, so no stale endpoint or
            // connection stays reachable.
            activeConnection = null
            activeEndpoint = null
            // Shutdown errors are swallowed so that close always runs and the original error is
            // the one rethrown.
            runCatching { endpoint.shutdown() }
            endpoint.close()
        }
    }

    companion object {
        private val ALPN = "filepulse/p2p/1".encodeToByteArray()
        private val REQUEST_MAGIC = "FPGET001".encodeToByteArray()
        private val REQUEST_ACK_CAPABILITY = "ACK1".encodeToByteArray()
    }
}
