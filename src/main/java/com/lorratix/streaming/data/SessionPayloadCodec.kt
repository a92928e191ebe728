/*
 * A StoredSession is written as a version int, then the server URL and token as length-prefixed
 * UTF-8, then a presence flag before each optional field. decode must read fields in the same
 * order encode writes them. It accepts version 1 records, which have no subject flag, as well as
 * version 2. It rejects oversized fields, oversized payloads and trailing bytes.
 */
package com.lorratix.streaming.data

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException

/**
 * Encodes a stored session as a single versioned binary record.
 */
object SessionPayloadCodec {
    private const val PAYLOAD_VERSION = 2
    private const val MAX_FIELD_BYTES = 128 * 1024

    @Throws(IOException::class)
    fun encode(session: StoredSession): ByteArray {
        val output = ByteArrayOutputStream()
        DataOutputStream(output).use { data ->
            data.writeInt(PAYLOAD_VERSION)
            data.writeString(session.serverUrl)
            data.writeString(session.token)
            data.writeBoolean(session.userName != null)
            session.userName?.let { data.writeString(it) }
            data.writeBoolean(session.accountSubject != null)
            session.accountSubject?.let { data.writeString(it) }
        }
        return output.toByteArray()
    }

    @Throws(IOException::class)
    fun decode(payload: ByteArray): StoredSession {
        // Four maximum-size fields plus 32 bytes of header room give a cap of 524,320 bytes.
        if (payload.size > MAX_FIELD_BYTES * 4 + 32) {
            throw IllegalArgumentException("Session payload is unexpectedly large")
        }
        val input = DataInputStream(ByteArrayInputStream(payload))
        val version = input.readInt()
        if (version !in 1..PAYLOAD_VERSION) {
            throw IllegalArgumentException("Unsupported session payload version")
        }
        val session = StoredSession(
            serverUrl = input.readString(),
            token = input.readString(),
            userName = if (input.readBoolean()) input.readString() else null,
            accountSubject = if (version >= 2 && input.readBoolean()) input.readString() else null,
        )
        // For a ByteArrayInputStream, available() is exactly the number of unread bytes, so any
        // leftover data is caught here.
        if (input.available() != 0) {
            throw IllegalArgumentException("Unexpected data in session payload")
        }
        return session
    }

    @Throws(IOException::class)
    private fun DataOutputStream.writeString(value: String) {
        val encoded = value.toByteArray(Charsets.UTF_8)
        // The limit counts encoded bytes, not characters, so multi-byte text reaches it sooner.
        if (encoded.size > MAX_FIELD_BYTES) {
            throw IllegalArgumentException("Session field is unexpectedly large")
        }
        writeInt(encoded.size)
        write(encoded)
    }

    @Throws(IOException::class)
    private fun DataInputStream.readString(): String {
        val length = readInt()
        // The length is checked against the remaining bytes before allocating, so a corrupt prefix
        // such as 100 with only 10 bytes left fails without a large allocation.
        if (length !in 0..MAX_FIELD_BYTES || length > available()) {
            throw IllegalArgumentException("Invalid session field")
        }
        return ByteArray(length)
            .also(::readFully)
            .toString(Charsets.UTF_8)
    }
}
