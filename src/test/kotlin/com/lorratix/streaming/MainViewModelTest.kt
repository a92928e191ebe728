/*
 * Tests MainViewModel without the UI. The setup signs in with the stub account's shopify
 * credentials, and each test then drives search, album opening or an error path. A private await
 * runs the main looper until the async work settles. The stale-response test calls openAlbum and
 * loadNextSearchPage with older generation numbers directly, so it needs those members to stay
 * reachable from tests.
 */
package com.lorratix.streaming

import android.os.Looper
import android.webkit.CookieManager
import androidx.work.Configuration
import androidx.work.WorkManager
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.AndroidKeyStoreStandIn
import stubs.PristineStubService

/** The view model's own rules, through MainViewModel and the real repository against the stub. */
@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {
    /**
     * Base URL for both loginWithShopify and the store.save call in the 401 test.
     */
    private val server = "https://pristinestreaming.com/"
    private lateinit var vm: MainViewModel

    @Before
    fun signIn() {
        PristineStubService.start()
        AndroidKeyStoreStandIn.register()
        // The refresh worker is not this test's concern: WorkManager takes its requests and runs none.
        if (!WorkManager.isInitialized()) {
            // Guarded because WorkManager.initialize throws if the process is already initialized.
            WorkManager.initialize(
                RuntimeEnvironment.getApplication(),
                Configuration.Builder().setExecutor {}.setTaskExecutor {}.build(),
            )
        }
        vm = MainViewModel(RuntimeEnvironment.getApplication())
        val account = PristineStubService.account
        // loginWithShopify returns a handle, and the wait polls its isCompleted.
        val login = vm.loginWithShopify(server, account.shopifyId, account.shopifyToken)
        await { login.isCompleted }
        assertTrue(vm.state.value.loggedIn)
    }

    @Test
    fun aStaleSearchOrAlbumIsDroppedWhenANewerOneArrives() {
        // Two queries issued back to back. Only the second one's answer may end up in the state.
        vm.updateSearchQuery("minor")
        vm.updateSearchQuery("bach")
        // The same applies to albums: of the two requests, only pasc-705, the later one, may end
        // up selected.
        vm.openAlbum("pasc-701")
        val album = vm.openAlbum("pasc-705")
        await { album.isCompleted && !vm.state.value.searchLoading }
        val settled = vm.state.value
        assertEquals("pasc-705", settled.selectedAlbum?.id)
        // The settled results must equal a direct repository search for the latest query at limit
        // 20.
        assertEquals(runBlocking { vm.repository.search("bach", limit = 20) }, settled.searchResults)

        // Answers that come back for an older generation change nothing.
        runBlocking {
            vm.openAlbum("pasc-701", false, vm.albumGeneration - 1, listOf("pasc-701"))
            vm.loadNextSearchPage("minor", 1, vm.searchGeneration - 1, false)
        }
        // Old generations are imitated by passing the current value minus one. The whole state is
        // compared, so any field the late answers touched would fail this check.
        assertEquals(settled, vm.state.value)
    }

    @Test
    fun aSecondSearchPageMergesWithoutDuplicates() {
        vm.updateSearchQuery("minor")
        await { !vm.state.value.searchLoading }
        val first = vm.state.value.searchResults
        // The first page comes back with 20 tracks.
        assertEquals(20, first.tracks.size)

        vm.loadMoreSearchResults()
        await { !vm.state.value.searchLoading }
        val merged = vm.state.value.searchResults
        val second = runBlocking { vm.repository.search("minor", limit = 20, page = 2) }
        assertTrue(second.tracks.isNotEmpty())
        // Page two's tracks are appended after page one's, in order. The second page does not
        // extend the albums.
        assertEquals(first.tracks + second.tracks, merged.tracks)
        assertEquals(first.albums, merged.albums)
        // No track id appears twice in the merged list.
        assertEquals(merged.tracks.size, merged.tracks.distinctBy { it.id }.size)

        // The empty third page ends the paging and leaves the results as they were.
        vm.loadMoreSearchResults()
        await { !vm.state.value.searchLoading }
        assertEquals(merged, vm.state.value.searchResults)
    }

    @Test
    fun aFailedRequestLeavesAnErrorAndKeepsTheEarlierResults() {
        // A search and an album are loaded first, giving a known state that the failing request
        // must not change.
        vm.updateSearchQuery("minor")
        val album = vm.openAlbum("pasc-705")
        await { album.isCompleted && !vm.state.value.searchLoading }
        val before = vm.state.value

        // An id the stub does not know makes this request fail.
        val missing = vm.openAlbum("no-such-album")
        await { missing.isCompleted }
        val after = vm.state.value
        assertNotNull(after.error)
        assertEquals(before.selectedAlbum, after.selectedAlbum)
        assertEquals(before.searchResults, after.searchResults)
        // A not-found failure counts as an ordinary error, not a sign-in problem, and the loading
        // flag is cleared.
        assertTrue(!after.signInRequired && !after.loading)
    }

    @Test
    fun a401MarksSignInRequired() {
        // A key the service never issued: the 401 is not renewed.
        CookieManager.getInstance().removeAllCookies(null)
        // Replaces the stored key with one the stub never issued and keeps the account name.
        vm.store.save(server, "pk_never_issued", PristineStubService.account.name)
        val album = vm.openAlbum("pasc-705")
        await { album.isCompleted }
        val state = vm.state.value
        assertTrue(state.signInRequired)
        assertEquals(AccountAccess.SignInRequired, state.accountAccess)
        assertNull(state.error)
        // The failed request leaves no album selected.
        assertNull(state.selectedAlbum)
        // loggedIn stays true: the session is kept and flagged as needing sign-in rather than
        // removed.
        assertTrue(vm.store.signInRequired && state.loggedIn)
    }

    /** Runs the main looper, where the view model works, until the condition holds. */
    private fun await(condition: () -> Boolean) {
        // Allows 20 seconds. The timeout message includes the current state.
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "Timed out in ${vm.state.value}" }
            // Each round advances the main looper by 50 ms, then sleeps 10 ms so background
            // threads get time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }
}
