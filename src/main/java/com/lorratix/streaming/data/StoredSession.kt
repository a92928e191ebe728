/*
 * Holds one stored session: server, token and optional account details.
 */
package com.lorratix.streaming.data

data class StoredSession(
    val serverUrl: String,
    val token: String,
    val userName: String?,
    val accountSubject: String? = null,
)
