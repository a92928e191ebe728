/*
 * Checks what web sign-in leaves behind. A new SessionStore must report a stored session, and
 * WorkManager must hold at least one entry under the catalogue refresh worker's unique work name.
 */
package com.lorratix.streaming

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.work.WorkManager
import com.lorratix.streaming.data.CatalogueRefreshWorker
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.lorratix.streaming.data.SessionStore

@RunWith(RobolectricTestRunner::class)
class JobStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun webSignInStoresTheSessionAndQueuesARefresh() {
        val app = launchApp()
        compose.signInOnSite(app)
        val context = RuntimeEnvironment.getApplication()
        // A new store instance, so the check reads storage rather than the instance the app holds.
        assertTrue(SessionStore(context).isLoggedIn)
        await { WorkManager.getInstance(context).getWorkInfosForUniqueWork(CatalogueRefreshWorker.WORK_NAME).get().isNotEmpty() }
    }
}
