/*
 * Tests PristineRepository's response mapping and paging against the stub after signing in with
 * loginWithShopify. One test reads albums, a single album, tracks, search results and composers,
 * and checks the model fields each response fills. The other runs CompleteCataloguePager over
 * album pages. It checks that paging stops at the short page and that a total changing between
 * pages is refused.
 */
package com.lorratix.streaming.data

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.AndroidKeyStoreStandIn
import stubs.PristineStubService

@RunWith(RobolectricTestRunner::class)
class PristineRepositoryTest {
    private lateinit var repository: PristineRepository

    @Before
    fun signIn(): Unit = runBlocking {
        PristineStubService.start()
        AndroidKeyStoreStandIn.register()
        repository = PristineRepository(SessionStore(RuntimeEnvironment.getApplication()))
        val account = PristineStubService.account
        repository.loginWithShopify("https://pristinestreaming.com/", account.shopifyId, account.shopifyToken)
    }

    @Test
    fun eachResponseShapeMapsToTheModels(): Unit = runBlocking {
        val page = repository.albumsPage(page = 1, limit = 5)
        // The total is the stub catalogue's 12 albums. The first page holds 5 raw entries and 5
        // mapped items.
        assertEquals(listOf(12, 5, 5), listOf(page.total, page.rawCount, page.items.size))
        // Only 5 of 12 albums have been seen, so more remain.
        assertTrue(page.hasMore)
        assertEquals("https://pristinestreaming.com/artwork/pasc-701.png", page.items.first().artworkUrl)

        val album = repository.album("pasc-705")
        // Tracks come back in track-number order.
        assertEquals(listOf(1, 2, 3), album.tracks.map { it.trackNumber })
        // Each track carries its album's title and id.
        assertTrue(album.tracks.all { it.album == album.title && it.albumId == "pasc-705" })
        assertEquals("Texts", album.notes.single().label)
        // Listed tracks come with their album, the relation being named "album".
        assertTrue(repository.tracksPage(limit = 5).items.all { it.album.isNotEmpty() })
        // The unavailable album comes back as no album at all.
        assertThrows(IllegalArgumentException::class.java) { runBlocking { repository.album("pasc-712") } }

        val results = repository.search("dvorak")
        // The search finds exactly one album and one composer.
        assertEquals(listOf("pasc-706"), results.albums.map { it.id })
        assertEquals(listOf("dvorak"), results.composers.map { it.id })

        val composers = repository.composersPage()
        assertEquals(6, composers.total)
        assertEquals(ContributorKind.Composer, composers.items.first().kind)
        // The bach entry reports 2 albums.
        assertEquals(2, composers.items.first { it.id == "bach" }.albumCount)
    }

    @Test
    fun completePagingStopsAtTheShortPageAndRefusesADisagreeingTotal(): Unit = runBlocking {
        val pagesAsked = mutableListOf<Int>()
        val albums = CompleteCataloguePager.load(Album::id) { page, _ ->
            pagesAsked += page
            repository.albumsPage(page, limit = 5)
        }
        // With limit 5 and 12 raw albums, the pages hold 5, 5 and 2. The short third page ends
        // paging, so page 4 is never asked for.
        assertEquals(listOf(1, 2, 3), pagesAsked)
        assertEquals(11, albums.size) // 12 raw, less the unavailable one

        assertThrows(IncompleteCatalogueException::class.java) {
            runBlocking {
                // Page 2 claims 13 albums after page 1 said 12. The pager must throw rather than
                // return a partial list.
                CompleteCataloguePager.load(Album::id) { page, _ ->
                    repository.albumsPage(page, limit = 5).let { if (page == 2) it.copy(total = 13) else it }
                }
            }
        }
    }
}
