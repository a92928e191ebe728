/*
 * Checks that signing in loads the catalogue to SUCCESS, and that the first catalogue count equals
 * the number of albums held. It then checks that Browse's refresh finishes again with a later
 * completion time.
 */
package com.lorratix.streaming

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JobCatalogueRefreshTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun signInPagesTheCatalogueInAndBrowseRefreshesIt() {
        val app = launchApp()
        compose.signInOnSite(app)
        val vm = app.viewModel()
        await { vm.state.value.albums.isNotEmpty() && vm.state.value.catalogueStatus == "SUCCESS" }
        // The first count must match the loaded album list exactly.
        assertEquals(vm.state.value.albums.size, vm.state.value.catalogueCounts.first())
        val completed = vm.state.value.catalogueCompletedAt
        compose.onNodeWithText("Browse").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Refresh catalogue").performClick()
        // A strictly later completion time shows that a new run finished, not the one before.
        await { vm.state.value.catalogueCompletedAt > completed && vm.state.value.catalogueStatus == "SUCCESS" }
    }
}
