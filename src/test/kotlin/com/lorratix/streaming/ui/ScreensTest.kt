/*
 * Renders the album detail, album grid and home screens alone, with fixed data and recording
 * lambdas. It checks the visible text and content descriptions, and that each tap reaches the
 * right callback with the right item. Each show builds a fresh activity, so one test can show two
 * screens in turn.
 */
package com.lorratix.streaming.ui

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.lorratix.streaming.data.Album
import com.lorratix.streaming.data.AlbumNote
import com.lorratix.streaming.data.Track
import com.lorratix.streaming.playback.PlayerState
import com.lorratix.streaming.playback.QueueItem
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A tall tablet screen, so each screen's rows are on screen without scrolling.
@Config(qualifiers = "w800dp-h1600dp")
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    // The app's manifest lists no bare ComponentActivity, so the screen gets one built directly.
    private fun show(content: @Composable () -> Unit) {
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { PristineTheme(content) }
    }

    @Test
    fun albumDetailMarksTheCurrentTrackAndOffersItsOptions() {
        // The first title carries a numbered prefix, and the test finds it as plain Allegro.
        val tracks = listOf(Track("t1", "01 - Allegro", trackNumber = 1), Track("t2", "Adagio", trackNumber = 2))
        // The summary is HTML, and About must show it as the plain text Recorded 1952.
        val album = Album("a1", "Symphony No. 5", "Orchestra", tracks = tracks, summary = "<p>Recorded <b>1952</b></p>", notes = listOf(AlbumNote("n1", "Transfer", "From shellac")))
        // Only the current item's id, t2, ties the player state to the second track, which must
        // carry the Currently playing mark.
        val playing = PlayerState(current = QueueItem("t2", "Adagio", "Orchestra", "Symphony No. 5", null))
        val queued = mutableListOf<Track>()
        show {
            AlbumDetailScreen(album, playing, false, emptySet(), {}, {}, {}, { queued += it }, {}, {}, {}, {})
        }
        compose.onNodeWithText("Allegro").assertIsDisplayed()
        compose.onNodeWithContentDescription("Currently playing").assertIsDisplayed()
        compose.onNodeWithText("About").performClick()
        compose.onNodeWithText("Recorded 1952").assertIsDisplayed()
        compose.onNodeWithText("Done").performClick()
        compose.onNodeWithText("Booklet & notes").performClick()
        compose.onNodeWithText("From shellac").assertIsDisplayed()
        compose.onNodeWithText("Done").performClick()

        // Index 1 is the second track's menu, so Add to queue must pass tracks[1] to the queue
        // callback.
        compose.onAllNodesWithContentDescription("Track options")[1].performClick()
        compose.onNodeWithText("Add to queue").performClick()
        assertEquals(listOf(tracks[1]), queued)
    }

    @Test
    fun homeAndTheCollectionGridShowTheirAlbums() {
        val albums = listOf(Album("a1", "Bach Partitas"), Album("a2", "Brahms Quintet"))
        val added = mutableListOf<Album>()
        var retried = 0
        show {
            // Album a1 is in the favourites set, so its button offers removal; the last callback
            // receives the album to add to a playlist.
            AlbumGridScreen("Jascha Heifetz", "Main catalogue", albums, false, null, setOf("a1"), {}, {}, { added += it })
        }
        compose.onNodeWithText("Jascha Heifetz").assertIsDisplayed()
        compose.onNodeWithContentDescription("Remove Bach Partitas from favourites").assertIsDisplayed()
        compose.onAllNodesWithContentDescription("Add to playlist")[1].performClick()
        assertEquals(listOf(albums[1]), added)

        show {
            // Empty album lists give the empty-catalogue message; the final callback, counted in
            // retried, is the retry action.
            HomeScreen(emptyList(), emptyList(), emptySet(), null, null, null, false, false, null, {}, {}, {}, { retried++ })
        }
        compose.onNodeWithText("The catalogue is presently empty").assertIsDisplayed()
        compose.onNodeWithText("Retry").performClick()
        assertEquals(1, retried)
    }
}
