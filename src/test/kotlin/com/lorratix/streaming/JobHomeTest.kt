/*
 * Waits for the catalogue to load on Home and checks that the expected sections appear. It then
 * opens the first new album and adds it to favourites. The state is checked through the view model
 * after each step.
 */
package com.lorratix.streaming

import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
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
class JobHomeTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun homeShowsTheSnapshotAndOpensAndFavouritesAnAlbum() {
        val app = launchApp()
        compose.signInOnSite(app)
        val vm = app.viewModel()
        await { vm.state.value.albums.isNotEmpty() }
        compose.waitForIdle()
        compose.onNodeWithText("New at Pristine").assertExists()
        compose.onNodeWithText("From the archive").assertExists()
        // Scrolling to "From the catalogue" shows that this section exists further down the first
        // scrollable container.
        compose.onAllNodes(hasScrollToKeyAction()).onFirst().performScrollToNode(hasText("From the catalogue"))
        // Scrolling back to the top brings the new-album row into view before it is tapped.
        compose.onAllNodes(hasScrollToKeyAction()).onFirst().performScrollToIndex(0)
        val album = vm.state.value.newAlbums.first()
        // An album title can appear in more than one place on Home, so the first match is tapped.
        compose.onAllNodesWithText(album.title, useUnmergedTree = true).onFirst().performClick()
        await { vm.state.value.selectedAlbum?.id == album.id }
        compose.waitForIdle()
        // The favourite button is found by its content description on the album screen.
        compose.onNodeWithContentDescription("Add to favourites").performClick()
        await { vm.libraryState.value.isAlbumFavorite(album.id) }
    }
}
