/*
 * Exercises the add-to-playlist picker from an album page. The second track's options menu creates
 * a new playlist holding just that track. The album-wide Add to playlist action then adds the
 * album's tracks to that same playlist. Each step is checked by waiting on the view model's
 * library state rather than on the screen.
 */
package com.lorratix.streaming

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A tall phone: the default screen is too short for the shell.
@Config(qualifiers = "w320dp-h891dp")
class JobPlaylistTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun thePickerCreatesAPlaylistWithATrackThenAddsTheAlbumToIt() {
        val app = launchApp()
        val album = compose.openAlbumFromHome(app)
        val vm = app.viewModel()
        // Index 1 is the second track's options button. The search runs on the unmerged tree so
        // the button is found even inside a row that merges its children.
        compose.onAllNodesWithContentDescription("Track options", useUnmergedTree = true)[1].performClick()
        compose.waitForIdle()
        // The popup filter picks the menu item over any other Add to playlist text on the page.
        compose.onNode(hasText("Add to playlist") and hasAnyAncestor(isPopup())).performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Playlist name").performTextInput("Evening")
        compose.onNodeWithText("Create and add").performClick()
        // The new playlist must exist alone and hold exactly the second track's id.
        await { vm.libraryState.value.playlists.singleOrNull()?.tracks?.map { it.id } == listOf(album.tracks[1].id) }

        // With the menu closed, the first remaining Add to playlist node is taken as the album's
        // action.
        compose.onAllNodesWithText("Add to playlist").onFirst().performClick()
        compose.waitForIdle()
        compose.onNode(hasText("Evening") and hasAnyAncestor(isDialog())).performClick()
        // One track was already in the playlist, so a size equal to the album's track count means
        // that track was not added a second time.
        await { vm.libraryState.value.playlists.single().tracks.size == album.tracks.size }
    }
}
