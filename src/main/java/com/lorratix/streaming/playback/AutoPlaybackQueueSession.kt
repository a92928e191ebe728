/*
 * Process-wide flag recording that the queue has committed to MP3; reset clears it.
 */
package com.lorratix.streaming.playback

object AutoPlaybackQueueSession {
    @Volatile
    private var isMp3Committed = false

    fun isMp3Committed(): Boolean = isMp3Committed

    fun commitMp3() {
        isMp3Committed = true
    }

    fun reset() {
        isMp3Committed = false
    }
}
