/*
 * Plays and pauses the first album, opens the full-screen player from the mini player, and skips
 * forward one track. It then opens the queue and removes the queue's first entry. Expected
 * positions are computed from the paused index that playAlbumAndPause returns, since the track
 * playback stops on is not fixed.
 */
package com.lorratix.streaming

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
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
class JobPlayerTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun theFullScreenPlayerSkipsAndEditsTheQueue() {
        val app = launchApp()
        val album = compose.openAlbumFromHome(app)
        val paused = compose.playAlbumAndPause(album)
        compose.onNode(hasContentDescription("Open now playing: ", substring = true)).performClick()
        compose.awaitNode("Next track").performClick()
        compose.awaitNode("Open now playing: ${album.tracks[paused + 1].title}")
        compose.awaitNode("Open queue").performClick()
        compose.waitForIdle()
        // After one skip, the current track has zero-based index paused + 1, which is shown
        // one-based as paused + 2. For example, paused 0 in a 4-track album reads Track 2 of 4.
        compose.onNodeWithText("Track ${paused + 2} of ${album.tracks.size}").assertExists()
        compose.awaitNode("Queue actions for ${album.tracks[0].title}").performClick()
        compose.onNodeWithText("Remove from queue").performClick()
        // Track 0 always lies before the current track, so removing it shifts the position back by
        // one and shortens the queue by one. For example, Track 2 of 4 becomes Track 1 of 3.
        await { compose.onAllNodes(hasText("Track ${paused + 1} of ${album.tracks.size - 1}")).fetchSemanticsNodes().isNotEmpty() }
    }
}
