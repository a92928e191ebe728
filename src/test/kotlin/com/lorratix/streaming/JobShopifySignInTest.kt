/*
 * Signs in through the callback path rather than the site form. After the sign-in entry is tapped,
 * PristineHost.openShopifyCallback is invoked and the test waits for the view model to report
 * sign-in. It then checks that a fresh SessionStore reads the session back and that unique
 * catalogue refresh work was queued.
 */
package com.lorratix.streaming

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.work.WorkManager
import com.lorratix.streaming.data.CatalogueRefreshWorker
import com.lorratix.streaming.data.SessionStore
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.PristineHost

@RunWith(RobolectricTestRunner::class)
class JobShopifySignInTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun theShopifyCallbackSignsInAndQueuesARefresh() {
        val app = launchApp()
        compose.onNodeWithText("Continue with Pristine Classical").performClick()
        compose.waitForIdle()
        PristineHost.openShopifyCallback()
        await { app.viewModel().state.value.loggedIn }
        val context = RuntimeEnvironment.getApplication()
        assertTrue(SessionStore(context).isLoggedIn)
        // Polled, since the work request may be recorded after the logged-in state changes.
        await { WorkManager.getInstance(context).getWorkInfosForUniqueWork(CatalogueRefreshWorker.WORK_NAME).get().isNotEmpty() }
    }
}
