/*
 * Drives the Library screen after opening the stub's first album from Home. It favourites the
 * album and its first track, then opens the album from Library. It plays and unfavourites the
 * track from the Tracks tab, and finally creates and renames a playlist. The view model is read
 * directly to wait for each change to settle, because the screen alone gives no signal that a
 * write has finished.
 */
package com.lorratix.streaming

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A tall phone: the default screen is too short for the shell.
@Config(qualifiers = "w320dp-h891dp")
class JobLibraryTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun savedItemsOpenPlayAndChangeFromTheLibrary() {
        val app = launchApp()
        val album = compose.openAlbumFromHome(app)
        val vm = app.viewModel()
        compose.onNodeWithContentDescription("Add to favourites").performClick()
        // The track is favourited through the view model rather than by a tap. This leaves the
        // Tracks tab with exactly one entry to play and remove.
        vm.toggleTrackFavourite(album.tracks[0], album.id)
        vm.closeAlbum()
        compose.onNodeWithText("Library").performClick()
        compose.waitForIdle()
        compose.onNodeWithContentDescription(album.title).performClick()
        // The album opens asynchronously, so the test waits on the view model's selection rather
        // than on the screen.
        await { vm.state.value.selectedAlbum?.id == album.id }
        vm.closeAlbum()
        compose.waitForIdle()

        compose.onNodeWithText("Tracks").performClick()
        compose.onNodeWithText(album.tracks[0].title).performClick()
        compose.awaitNode("Open now playing: ${album.tracks[0].title}")
        compose.onNodeWithContentDescription("Remove ${album.tracks[0].title} from favourites").performClick()
        // Removing the only favourite track must leave the list empty.
        await { vm.libraryState.value.favoriteTracks.isEmpty() }

        compose.onNodeWithText("Playlists").performClick()
        compose.onNodeWithText("New playlist").performClick()
        compose.onNodeWithText("Playlist name").performTextInput("Morning")
        compose.onNodeWithText("Create").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Morning").performClick()
        compose.onNodeWithText("Rename").performClick()
        // onNode requires exactly one match, so the rename dialog's field must be the only node
        // that accepts text. Replacement clears the old name before typing.
        compose.onNode(hasSetTextAction()).performTextReplacement("Evening")
        // The menu entry and the dialog's confirm button both read Rename. The test takes the last
        // match in the tree, which it expects to be the dialog's button.
        compose.onAllNodesWithText("Rename").onLast().performClick()
        await { vm.libraryState.value.playlists.single().name == "Evening" }
    }
}
