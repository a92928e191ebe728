package com.lorratix.streaming.data

/**
 * Identifier and secret may be null, while mode is always required.
 */
data class LoginRequest(
    val identifier: String?,
    val secret: String?,
    val mode: String
)
