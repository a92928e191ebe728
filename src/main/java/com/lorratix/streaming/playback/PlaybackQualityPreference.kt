/*
 * Quality choices; AUTO requests no specific format, the others force one.
 */
package com.lorratix.streaming.playback

enum class PlaybackQualityPreference {
  AUTO,
  FLAC_ONLY,
  MP3_ONLY,
}
