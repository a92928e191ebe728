/*
 * Stateless rules for automatic playback quality. They choose the stream preference a track
 * request should use and decide when the queue switches to MP3 for good. They also give the notice
 * shown once it has switched. Callers pass in the stored preference and the committed flag, so
 * nothing here keeps state between calls.
 */
package com.lorratix.streaming.playback

object AutoPlaybackQueuePolicy {
    internal fun sourcePreference(
        storedPreference: PlaybackQualityPreference,
        explicitFormat: StreamFormat?,
        autoMp3Committed: Boolean,
    ): StreamPreference {
        // An explicit format wins over the stored preference; for example, explicit MP3 with
        // stored FLAC_ONLY gives MP3_ONLY.
        return when (explicitFormat) {
            StreamFormat.FLAC -> StreamPreference.FLAC_ONLY
            StreamFormat.MP3 -> StreamPreference.MP3_ONLY
            null -> when (storedPreference) {
                // AUTO tries FLAC and then MP3 until the queue has committed to MP3, after which
                // it requests MP3 alone.
                PlaybackQualityPreference.AUTO ->
                    if (autoMp3Committed) StreamPreference.MP3_ONLY else StreamPreference.FLAC_THEN_MP3
                PlaybackQualityPreference.FLAC_ONLY -> StreamPreference.FLAC_ONLY
                PlaybackQualityPreference.MP3_ONLY -> StreamPreference.MP3_ONLY
            }
        }
    }

    /**
     * Commitment is forced to false, so AUTO here always resolves to FLAC_THEN_MP3.
     */
    internal fun fallbackPreference(
        storedPreference: PlaybackQualityPreference,
        explicitFormat: StreamFormat?,
    ): StreamPreference =
        sourcePreference(
            storedPreference = storedPreference,
            explicitFormat = explicitFormat,
            autoMp3Committed = false,
        )

    /**
     * MP3 is committed for the rest of the queue after prolonged buffering
     * or a network-triggered fallback.
     */
    internal fun shouldCommitMp3ForQueue(
        trigger: StreamFallbackTrigger,
        prolongedBuffering: Boolean,
    ): Boolean =
        prolongedBuffering || trigger == StreamFallbackTrigger.NETWORK

    /**
     * A notice is returned only when AUTO has committed the queue to MP3 and the track actually
     * plays in MP3; every other case gives null.
     */
    internal fun fallbackNotice(
        storedPreference: PlaybackQualityPreference,
        actualFormat: StreamFormat,
        autoMp3Committed: Boolean,
    ): String? =
        if (
            storedPreference == PlaybackQualityPreference.AUTO &&
            actualFormat == StreamFormat.MP3 &&
            autoMp3Committed
        ) {
            "Connection too slow for FLAC · continuing in MP3"
        } else {
            null
        }
}
