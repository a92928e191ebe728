/*
 * Persists the shuffle and progression modes as enum names in private shared preferences. A
 * missing or unrecognised stored name reads back as OFF for shuffle and ALBUM for progression.
 */
package com.lorratix.streaming.playback

import android.content.Context
import android.content.SharedPreferences

class PlaybackModeStore(context: Context) {
  internal val preferences: SharedPreferences = context.applicationContext
    .getSharedPreferences("pristine_playback_modes", Context.MODE_PRIVATE)

  /**
   * Each get re-reads preferences. apply updates the in-memory value at once and writes to disk
   * later.
   */
  var shuffle: PristineShuffle
    get() = PristineShuffle.entries.firstOrNull { it.name == preferences.getString("shuffle", null) } ?: PristineShuffle.OFF
    set(value) { preferences.edit().putString("shuffle", value.name).apply() }

  var progression: PristineProgression
    get() = PristineProgression.entries.firstOrNull { it.name == preferences.getString("progression", null) } ?: PristineProgression.ALBUM
    set(value) { preferences.edit().putString("progression", value.name).apply() }
}
