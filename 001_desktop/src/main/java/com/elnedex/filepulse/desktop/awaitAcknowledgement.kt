package com.elnedex.filepulse.desktop

import computer.iroh.Connection

// The receiver answers on a unidirectional stream: ACK_MAGIC, a status code (0 = success) and a message.
private suspend fun DesktopP2pTransfer.awaitAcknowledgement(connection: Connection) {
    connection.acceptUni().use { acknowledgement ->
        val magic = acknowledgement.readExact(DesktopP2pTransfer.ACK_MAGIC.size.toUInt())
        // The magic is checked before status and message are read, so a stream without it is never
        // parsed as a status.
        require(magic.contentEquals(DesktopP2pTransfer.ACK_MAGIC)) { "Получено некорректное подтверждение P2P" }
        val status = acknowledgement.readInt()
        val message = acknowledgement.readString()
        // A nonzero status throws IllegalArgumentException; a blank receiver message is replaced
        // by a generic one.
        require(status == 0) { message.ifBlank { "Получатель не смог сохранить файл" } }
    }
}
