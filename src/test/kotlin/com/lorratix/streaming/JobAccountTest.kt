/*
 * Robolectric tests of the account lifecycle, run through the app's real UI and a stub service.
 * One test signs out through the account dialog and checks the session store, the cookies and the
 * stored contributor index. The other expires the current key to show that it is renewed without a
 * prompt. It then swaps in a key the stub never issued to show that the user is asked to sign in
 * again.
 */
package com.lorratix.streaming

import android.webkit.CookieManager
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.lorratix.streaming.data.SessionStore
import java.io.File
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.PristineStubService

@RunWith(RobolectricTestRunner::class)
class JobAccountTest {
    /**
     * This rule starts with no content; the activity started by `launchApp` supplies the UI to
     * drive.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter, so each use fetches the current test application.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * The 1280dp-wide screen places the account control on the rail, which is where the
     * `rail-account-control` tag is found.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    fun signOutClearsTheSessionCookiesAndContributorCache() {
        val app = launchApp()
        compose.signInOnSite(app)
        compose.waitForIdle()
        compose.onNodeWithTag("rail-account-control").performClick()
        compose.onNodeWithText("Sign out of Pristine?").assertExists()
        // Requiring a dialog ancestor picks the confirm button inside the dialog, not any other
        // "Sign out" text on screen.
        compose.onNode(hasText("Sign out") and hasAnyAncestor(isDialog())).performClick()
        await { !app.viewModel().state.value.loggedIn }
        compose.onNodeWithText("Continue with Pristine Classical").assertExists()
        assertFalse(SessionStore(context).isLoggedIn)
        // The cookie for the site must be gone, not merely the session flag.
        assertNull(CookieManager.getInstance().getCookie("https://pristinestreaming.com/"))
        // The contributor index file under `noBackupFilesDir` must have been deleted.
        assertFalse(File(context.noBackupFilesDir, "contributor_index_v1").exists())
    }

    @Test
    fun expiredKeyRenewsSilentlyAndARefusedOneAsksForSignIn() {
        val app = launchApp()
        compose.signInOnSite(app)
        val vm = app.viewModel()
        // The current key is captured so that the key after renewal can be compared with it.
        val expired = requireNotNull(vm.store.token)
        PristineStubService.expireKey(expired)
        vm.openAlbum("pasc-701")
        await { vm.state.value.selectedAlbum != null }
        // A different token after the album loads shows that the expired key was replaced.
        assertNotEquals(expired, vm.store.token)
        assertFalse(vm.state.value.signInRequired)

        // Server URL and user name are kept; only the key becomes one the stub never issued.
        vm.store.save(requireNotNull(vm.store.serverUrl), "pk_never_issued", vm.store.userName)
        // The album is closed first, so the reopen makes a new request with the bad key.
        vm.closeAlbum()
        vm.openAlbum("pasc-701")
        await { vm.state.value.signInRequired }
        compose.waitForIdle()
        compose.onNodeWithText("Your Pristine session has expired. Please sign in again.").assertExists()
        // The user stays logged in while the prompt shows, and the library stays on screen behind
        // it.
        assertTrue(vm.state.value.loggedIn)
        compose.onNodeWithText("Library").assertExists()
    }
}
