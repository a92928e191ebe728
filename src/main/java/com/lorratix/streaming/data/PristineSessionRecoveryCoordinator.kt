/*
 * Runs key refreshes one at a time under a single lock and deduplicates them. If the current key
 * already differs from the rejected one, another caller has refreshed, so it returns true without
 * refreshing. A same-key rejection inside the window replays the last outcome, so a burst of
 * concurrent 401s triggers one refresh.
 */
package com.lorratix.streaming.data

import okhttp3.HttpUrl
import java.io.IOException

internal class PristineSessionRecoveryCoordinator(
    private val currentApiKey: () -> String?,
    private val refresh: (HttpUrl, String) -> Boolean,
    private val monotonicTimeMs: () -> Long = { System.nanoTime() / 1_000_000L },
    private val transientDeduplicationMs: Long = 1_500L,
) : PristineSessionRecovery {
    private val lock = Any()
    private var lastRejectedApiKey: String? = null
    private var lastResult: Boolean = false
    private var lastTransientFailure: IOException? = null
    private var lastAttemptCompletedAtMs = Long.MIN_VALUE

    @Throws(IOException::class)
    override fun refreshAfterRejection(serverUrl: HttpUrl, rejectedApiKey: String): Boolean = synchronized(lock) {
        val latestKey = currentApiKey()?.takeIf { it.isNotBlank() } ?: return@synchronized false
        if (latestKey != rejectedApiKey) return@synchronized true
        // A rejection of the same key shortly after the last attempt replays that attempt's outcome.
        if (lastRejectedApiKey == rejectedApiKey) {
            val elapsed = monotonicTimeMs() - lastAttemptCompletedAtMs
            // Example: if the last attempt finished at 10_000 ms, a rejection at 11_000 gives an
            // elapsed of 1_000 and replays. At 11_500 the elapsed time equals the window, so a new
            // refresh runs.
            if (elapsed in 0 until transientDeduplicationMs) {
                // Wrapping the cached error gives each caller its own exception, with the original
                // as the cause.
                lastTransientFailure?.let { throw IOException(it.message, it) }
                return@synchronized lastResult
            }
        }

        try {
            val result = refresh(serverUrl, rejectedApiKey)
            lastRejectedApiKey = rejectedApiKey
            lastResult = result
            lastTransientFailure = null
            lastAttemptCompletedAtMs = monotonicTimeMs()
            result
        } catch (error: IOException) {
            lastRejectedApiKey = rejectedApiKey
            lastResult = false
            lastTransientFailure = error
            lastAttemptCompletedAtMs = monotonicTimeMs()
            throw error
        }
    }
}
