/*
 * Launches the whole app, signs in and waits for the catalogue to load. It then opens an album
 * that is in both the catalogue and the new albums by way of its catalogue tile. It checks that
 * the playback context becomes the list of new-album ids.
 */
package com.lorratix.streaming.ui

import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import com.lorratix.streaming.await
import com.lorratix.streaming.launchApp
import com.lorratix.streaming.signInOnSite
import com.lorratix.streaming.viewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The shell's rule for Home: an album that is also new opens among the new albums. */
@RunWith(RobolectricTestRunner::class)
class HomeContextTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun anAlbumOnHomeThatIsAlsoNewOpensWithinTheNewAlbums() {
        val app = launchApp()
        compose.signInOnSite(app)
        val vm = app.viewModel()
        await { vm.state.value.catalogueStatus == "SUCCESS" && vm.state.value.newAlbums.isNotEmpty() }
        val state = vm.state.value
        // first throws if no new album is also in the catalogue, so the loaded data must hold such
        // an overlap.
        val new = state.newAlbums.first { album -> state.albums.any { it.id == album.id } }
        assertNotEquals(state.albums, state.newAlbums)

        // The catalogue tile, not the new-album card, still opens the album among the new ones.
        compose.onAllNodes(hasScrollToKeyAction()).onFirst().performScrollToKey(new.id)
        compose.onAllNodesWithText(new.title).onLast().performClick()
        await { vm.state.value.selectedAlbum?.id == new.id }
        assertEquals(state.newAlbums.map { it.id }, vm.state.value.playbackAlbumContext)
    }
}
