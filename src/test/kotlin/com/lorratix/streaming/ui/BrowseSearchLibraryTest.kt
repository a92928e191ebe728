/*
 * Renders the browse, search and library screens alone inside PristineTheme, with plain lambdas
 * and mutable state, and drives them through Compose semantics queries: text, content
 * descriptions, clicks, scrolling and text input. The directory test checks the A–Z jump,
 * catalogue order against sorted order, and the name filter. The search test checks that reaching
 * the end of the list asks for another page only once per page. The library test checks playlist
 * track moves at the edges of the list. State held in mutableStateOf is changed mid-test to
 * recompose the screen.
 */
package com.lorratix.streaming.ui

import android.content.ComponentName
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.lorratix.streaming.data.CatalogueContributor
import com.lorratix.streaming.data.CatalogueSearchResults
import com.lorratix.streaming.data.ContributorKind
import com.lorratix.streaming.data.Track
import com.lorratix.streaming.library.LibraryState
import com.lorratix.streaming.library.LibraryTrack
import com.lorratix.streaming.library.LocalPlaylist
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A phone-sized screen, so forty names overflow the list and the letter jump must scroll.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class BrowseSearchLibraryTest {
    // The app's manifest lists no bare ComponentActivity, so it is registered before the rule starts one.
    @get:Rule(order = 0)
    val registerActivity = object : TestWatcher() {
        override fun starting(description: Description) {
            val context = ApplicationProvider.getApplicationContext<Context>()
            shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Compose allows setContent only once per test, so the tests change state afterwards instead
     * of calling show again.
     */
    private fun show(content: @Composable () -> Unit) = compose.setContent { PristineTheme(content) }

    /**
     * The top edge in root coordinates; a smaller value means the item is drawn higher, which is
     * how list order is compared.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun theDirectoryFiltersOrdersAndJumpsToALetter() {
        // Forty names sorting under A push B and V far down the list; none sort under C, so the C
        // letter is disabled.
        val fillers = (1..40).map { CatalogueContributor("f$it", "Filler $it", ContributorKind.Composer, sortName = "Abel $it") }
        val vaughan = CatalogueContributor("c1", "Ralph Vaughan Williams", ContributorKind.Composer, sortName = "Vaughan Williams, Ralph")
        val brahms = CatalogueContributor("c2", "Johannes Brahms", ContributorKind.Composer, sortName = "Brahms, Johannes")
        var contributors by mutableStateOf(listOf(vaughan) + fillers + brahms)
        show {
            BrowseScreen(BrowseCategory.Composers, {}, emptyList(), contributors, false, "", false, false, {}, {}, {})
        }
        // A–Z: V lies far below the A names until its letter is used; letters without names are off.
        compose.onNodeWithContentDescription("C, no entries").assertIsNotEnabled()
        compose.onNodeWithContentDescription("Jump to V").performScrollTo().performClick()
        compose.onNodeWithText("Ralph Vaughan Williams").assertIsDisplayed()

        // Catalogue order keeps the list as given; A–Z sorts by sort name.
        contributors = listOf(vaughan, brahms)
        // The list starts sorted A–Z; the first click switches to catalogue order and the second
        // switches back, while the label stays the same.
        compose.onNodeWithText("Catalogue order").performClick()
        assertTrue(top("Ralph Vaughan Williams") < top("Johannes Brahms"))
        compose.onNodeWithText("Catalogue order").performClick()
        assertTrue(top("Johannes Brahms") < top("Ralph Vaughan Williams"))

        // Upper-case input still matches, so the filter ignores case.
        compose.onNodeWithText("Filter Composers").performTextInput("VAUGHAN")
        compose.onNodeWithText("1 matches").assertIsDisplayed()
        compose.onAllNodesWithText("Johannes Brahms").assertCountEquals(0)
        compose.onNodeWithContentDescription("Clear contributor filter").performClick()
        // Zz matches no name, so the message quotes the input instead of giving a count.
        compose.onNodeWithText("Filter Composers").performTextInput("Zz")
        compose.onNodeWithText("No names match “Zz”").assertIsDisplayed()
    }

    @Test
    fun theEndOfTheSearchListAsksForMoreOncePerPage() {
        fun page(count: Int) = CatalogueSearchResults("bach", tracks = (1..count).map { Track("t$it", "Track $it") })
        var results by mutableStateOf(page(30))
        var loading by mutableStateOf(false)
        var asks = 0
        show {
            // The fifth argument, the load-more callback, counts requests in asks.
            SearchScreen("bach", results, loading, {}, { asks++ }, {}, { _, _ -> }, {}, {})
        }
        assertEquals(0, asks)
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(30)
        compose.waitForIdle()
        assertEquals(1, asks)
        // Still at the end while the page loads: no second request.
        loading = true
        compose.waitForIdle()
        loading = false
        // With the same 30 results and the same end reached after loading clears, no new request
        // is made; only a longer list makes a new request possible.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(30)
        compose.waitForIdle()
        assertEquals(1, asks)

        // Sixty results make a new page, so reaching index 60 asks once more, which brings the
        // count to 2.
        results = page(60)
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(60)
        compose.waitForIdle()
        assertEquals(2, asks)
    }

    @Test
    fun aPlaylistTrackMovesOnlyWithinThePlaylist() {
        // Three tracks give indices 0 to 2, so First cannot move up and Third cannot move down.
        val playlist = LocalPlaylist("p1", "Evening", listOf(LibraryTrack("a", "First"), LibraryTrack("b", "Second"), LibraryTrack("c", "Third")))
        val moves = mutableListOf<Triple<String, Int, Int>>()
        show {
            // Only the move callback records anything; the other callbacks are no-ops.
            LibraryScreen(
                LibraryState(playlists = listOf(playlist)), {}, {}, { _, _ -> }, { _, _ -> }, {}, {}, { _, _ -> }, {}, { _, _ -> },
                onMovePlaylistTrack = { id, from, to -> moves += Triple(id, from, to) },
                onToggleTrackFavourite = {},
            )
        }
        compose.onNodeWithText("Playlists").performClick()
        compose.onNodeWithText("Evening").performClick()

        compose.onNodeWithContentDescription("Playlist options for First").performClick()
        compose.onNodeWithText("Move up").assertIsNotEnabled()
        compose.onNodeWithText("Move down").performClick()
        compose.onNodeWithContentDescription("Playlist options for Third").performClick()
        compose.onNodeWithText("Move down").assertIsNotEnabled()
        compose.onNodeWithText("Move up").performClick()

        // The screen only reports moves; the playlist passed in never changes, so Third is still
        // at index 2 when it is moved up.
        assertEquals(listOf(Triple("p1", 0, 1), Triple("p1", 2, 1)), moves)
    }
}
