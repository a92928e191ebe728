/*
 * Signs in, opens Browse, then Composers, and follows one composer into their collection and then
 * into one album. After each tap the test waits on view-model state, such as contributors loaded
 * or the collection title set, before tapping again.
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
class JobBrowseTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun aComposerOpensTheirCollectionAndAnAlbum() {
        val app = launchApp()
        compose.signInOnSite(app)
        val vm = app.viewModel()
        await { vm.state.value.albums.isNotEmpty() }
        compose.onNodeWithText("Browse").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Composers").performClick()
        await { vm.state.value.contributors.isNotEmpty() }
        compose.waitForIdle()
        // The name is matched in the unmerged tree, as it can sit inside a merged clickable node.
        compose.onNodeWithText("Johann Sebastian Bach", useUnmergedTree = true).performClick()
        await { vm.state.value.collectionTitle == "Johann Sebastian Bach" && vm.state.value.collectionAlbums.isNotEmpty() }
        compose.waitForIdle()
        compose.onNodeWithText("Bach: Goldberg Variations", useUnmergedTree = true).performClick()
        // The test ends once the view model has selected the expected album id.
        await { vm.state.value.selectedAlbum?.id == "pasc-702" }
    }
}
