/*
 * Drives an album screen on a tall narrow phone: plays the album, queues a track to play next,
 * favourites a track and plays one by tapping its row. The mini player's "Open now playing"
 * description names the current track, so the test uses it to confirm which track is playing. The
 * last check requires exactly one "Currently playing" marker.
 */
package com.lorratix.streaming

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A tall phone: the default screen is too short for the shell.
@Config(qualifiers = "w320dp-h891dp")
class JobAlbumTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun theAlbumPlaysQueuesAndFavouritesItsTracks() {
        val app = launchApp()
        val album = compose.openAlbumFromHome(app)
        val vm = app.viewModel()
        val tracks = album.tracks
        compose.onNodeWithText("About").assertExists()
        compose.onNodeWithText("Programme").assertExists()
        compose.playAlbumAndPause(album)
        // Queuing `tracks[2]` to play next means the next-track button below must land on it.
        trackOption(2, "Play next")
        compose.awaitNode("Next track").performClick()
        compose.awaitNode("Open now playing: ${tracks[2].title}")
        trackOption(1, "Favourite track")
        // The favourite is confirmed in the library state, not only in the UI.
        await { vm.libraryState.value.isTrackFavorite(tracks[1].id) }
        // The semantics click reaches the row even where the mini player covers it on screen.
        compose.onNode(hasText(tracks[3].title, substring = true) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        compose.awaitNode("Open now playing: ${tracks[3].title}")
        // Exactly one row may carry the marker, so the marker has moved off the earlier track.
        assertTrue(compose.onAllNodesWithContentDescription("Currently playing").fetchSemanticsNodes().size == 1)
    }

    /**
     * `index` counts the "Track options" buttons in tree order, which here is the album's track
     * order.
     */
    private fun trackOption(index: Int, item: String) {
        // The mini player covers the lower rows; TalkBack's tap reaches them all the same.
        compose.onAllNodesWithContentDescription("Track options")[index].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
        compose.onNodeWithText(item).performClick()
        compose.waitForIdle()
    }
}
