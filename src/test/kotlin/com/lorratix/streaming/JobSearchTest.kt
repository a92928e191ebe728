/*
 * Searches through the Search tab and waits until the view model holds track results. It checks
 * that Albums and Tracks section headings appear, then taps one track result and waits for that
 * track to show in the mini player.
 */
package com.lorratix.streaming

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JobSearchTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun resultsAreGroupedAndATrackPlaysFromThem() {
        val app = launchApp()
        compose.signInOnSite(app)
        val vm = app.viewModel()
        compose.onNodeWithText("Search").performClick()
        compose.waitForIdle()
        // The search field is the only node that accepts text input on this screen.
        compose.onNode(hasSetTextAction()).performTextInput("Goldberg")
        // Results arrive asynchronously, so the test polls the view model before it checks the
        // headings.
        await { vm.state.value.searchResults.tracks.isNotEmpty() }
        compose.waitForIdle()
        compose.onNodeWithText("Albums").assertExists()
        compose.onNodeWithText("Tracks").assertExists()
        // Looked up in the unmerged tree so the title is found inside its result row.
        compose.onNodeWithText("Goldberg Variations, BWV 988: Aria", useUnmergedTree = true).performClick()
        compose.awaitNode("Open now playing: Goldberg Variations, BWV 988: Aria")
    }
}
