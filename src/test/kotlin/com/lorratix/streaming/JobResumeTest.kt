/*
 * Plays and pauses the first album, then skips once. After the activity is closed and launched
 * again, the mini player must show the same track and the queue the same position.
 */
package com.lorratix.streaming

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A tall phone: the default screen is too short for the shell.
@Config(qualifiers = "w320dp-h891dp")
class JobResumeTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun aRestartBringsBackTheQueueAndTrack() {
        val app = launchApp()
        val album = compose.openAlbumFromHome(app)
        val paused = compose.playAlbumAndPause(album)
        compose.awaitNode("Next track").performClick()
        compose.awaitNode("Open now playing: ${album.tracks[paused + 1].title}")
        app.close()
        // launchApp runs its setup again before the new activity starts.
        launchApp()
        compose.awaitNode("Open now playing: ${album.tracks[paused + 1].title}").performClick()
        compose.awaitNode("Open queue").performClick()
        compose.waitForIdle()
        // paused + 2 is the one-based position of the track reached by the skip.
        compose.onNodeWithText("Track ${paused + 2} of ${album.tracks.size}").assertExists()
    }
}
