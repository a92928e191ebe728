/*
 * Persists a single widget playback snapshot as Gson JSON under one key in private
 * SharedPreferences. Both read and write pass the state through safeForDisplay.
 */
package com.lorratix.streaming.widget

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

class WidgetPlaybackStateStore(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Missing or unparsable JSON yields the default state. When cleaning changes the parsed value,
     * it is written back synchronously with commit, so stored data converges to the cleaned form.
     */
    fun read(): WidgetPlaybackState {
        val raw = preferences.getString(STATE_KEY, null) ?: return WidgetPlaybackState()
        val parsed = runCatching { gson.fromJson(raw, WidgetPlaybackState::class.java) }.getOrNull()
            ?: return WidgetPlaybackState()
        val safe = parsed.safeForDisplay()
        if (safe != parsed) {
            preferences.edit().putString(STATE_KEY, gson.toJson(safe)).commit()
        }
        return safe
    }

    /**
     * apply saves asynchronously, so a read right after may still see the previous value.
     */
    fun write(state: WidgetPlaybackState) {
        // Stores the display-safe snapshot rather than the raw state.
        preferences.edit().putString(STATE_KEY, gson.toJson(state.safeForDisplay())).apply()
    }

    private companion object {
        const val PREFERENCES_NAME = "pristine_playback_widget"
        const val STATE_KEY = "display_state"
    }
}
