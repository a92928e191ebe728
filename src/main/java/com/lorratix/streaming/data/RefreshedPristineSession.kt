/*
 * Holds a renewed API key, with optional user name and account subject.
 */
package com.lorratix.streaming.data

data class RefreshedPristineSession(
    val apiKey: String,
    val userName: String?,
    val accountSubject: String? = null,
)
