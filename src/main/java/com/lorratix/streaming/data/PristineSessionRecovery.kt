package com.lorratix.streaming.data

import okhttp3.HttpUrl
import java.io.IOException

/** Serializes API-key recovery around one rejected API key. */
internal interface PristineSessionRecovery {
    /**
     * True means a usable key is now current; IOException signals a transient failure the caller
     * should surface.
     */
    @Throws(IOException::class)
    fun refreshAfterRejection(serverUrl: HttpUrl, rejectedApiKey: String): Boolean
}
