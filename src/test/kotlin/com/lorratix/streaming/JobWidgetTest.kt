/*
 * Binds a playback widget with id 1 before launch, then plays and pauses the first album. It sends
 * the widget receiver its next, previous and toggle actions as broadcasts and checks that the mini
 * player follows each one. It also waits for the bound widget's title view to show the current
 * track. The toggle is expected to resume playback, which brings back the Pause playback control.
 */
package com.lorratix.streaming

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.lorratix.streaming.widget.PristinePlaybackWidgetReceiver
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A tall phone: the default screen is too short for the shell.
@Config(qualifiers = "w320dp-h891dp")
class JobWidgetTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun theWidgetsButtonsActOnThePlayerAndItShowsTheTrack() {
        val context = RuntimeEnvironment.getApplication()
        val manager = AppWidgetManager.getInstance(context)
        // Binding comes before launch, so the widget id exists when the receiver runs. The same id
        // 1 is later used to read the widget's view back.
        shadowOf(manager).bindAppWidgetId(1, ComponentName(context, PristinePlaybackWidgetReceiver::class.java))
        val app = launchApp()
        val album = compose.openAlbumFromHome(app)
        val paused = compose.playAlbumAndPause(album)

        // Builds explicit intents aimed at the receiver class, carrying one of its action
        // constants.
        fun press(action: String) = context.sendBroadcast(Intent(context, PristinePlaybackWidgetReceiver::class.java).setAction(action))
        press(PristinePlaybackWidgetReceiver.ACTION_NEXT)
        compose.awaitNode("Open now playing: ${album.tracks[paused + 1].title}")
        press(PristinePlaybackWidgetReceiver.ACTION_PREVIOUS)
        // Previous must return exactly to the paused track, not to the start of the album.
        compose.awaitNode("Open now playing: ${album.tracks[paused].title}")
        // The widget view may update after the player does, so it is polled. A missing title view
        // reads as null and keeps the wait going.
        await { shadowOf(manager).getViewFor(1).findViewById<TextView>(R.id.widget_title)?.text == album.tracks[paused].title }
        press(PristinePlaybackWidgetReceiver.ACTION_TOGGLE)
        // After the earlier pause, toggling starts playback, so the pause control shows again.
        compose.awaitNode("Pause playback")
    }
}
