/*
 * Stores the playback quality preference as its enum name in private shared preferences. Reads go
 * through playbackQualityPreferenceFromStoredValue, so a missing or unrecognised string yields
 * AUTO. formatQueryValue turns the preference into an optional format string.
 */
package com.lorratix.streaming.playback

import android.content.Context
import android.content.SharedPreferences

class PlaybackQualityStore(context: Context) {
  private val preferences: SharedPreferences = context.applicationContext
    .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

  /**
   * Re-read from preferences on every access; nothing is cached.
   */
  val preference: PlaybackQualityPreference
    get() = playbackQualityPreferenceFromStoredValue(preferences.getString(PREFERENCE_KEY, null))

  fun set(preference: PlaybackQualityPreference) {
    preferences.edit().putString(PREFERENCE_KEY, preference.name).apply()
  }

  private companion object {
    const val PREFERENCES_NAME = "pristine_playback_quality"
    const val PREFERENCE_KEY = "preference"
  }
}

/**
 * AUTO maps to null, meaning no format value is sent; the fixed choices map to lowercase format
 * names.
 */
internal val PlaybackQualityPreference.formatQueryValue: String?
  get() = when (this) {
    PlaybackQualityPreference.AUTO -> null
    PlaybackQualityPreference.FLAC_ONLY -> "flac"
    PlaybackQualityPreference.MP3_ONLY -> "mp3"
  }

internal fun playbackQualityPreferenceFromStoredValue(value: String?): PlaybackQualityPreference =
  PlaybackQualityPreference.entries.firstOrNull { it.name == value } ?: PlaybackQualityPreference.AUTO
