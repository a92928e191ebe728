package com.lorratix.streaming.ui

import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import com.lorratix.streaming.await
import com.lorratix.streaming.data.Album
import com.lorratix.streaming.data.CatalogueContributor
import com.lorratix.streaming.data.CatalogueSnapshot
import com.lorratix.streaming.data.CatalogueSnapshotStore
import com.lorratix.streaming.data.ContributorKind
import com.lorratix.streaming.launchApp
import com.lorratix.streaming.viewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.PristineStubService

/** The shell's rule for Home: an album that is also new opens among the new albums. */
@RunWith(RobolectricTestRunner::class)
class HomeContextTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun anAlbumOnHomeThatIsAlsoNewOpensWithinTheNewAlbums() {
        val server = "https://pristinestreaming.com/"
        val vm = launchApp().viewModel()
        val account = PristineStubService.account
        val login = vm.loginWithShopify(server, account.shopifyId, account.shopifyToken)
        await { login.isCompleted }
        // A saved catalogue stands in for the refresh worker's: both lists hold pasc-701.
        val new = Album("pasc-701", "Beethoven: Symphony No. 5")
        val albums = listOf(Album("pasc-710", "Schubert: Lieder"), new)
        val composer = CatalogueContributor("c1", "Ludwig van Beethoven", ContributorKind.Composer)
        CatalogueSnapshotStore(RuntimeEnvironment.getApplication()).publish(
            CatalogueSnapshot(1, server, System.currentTimeMillis(), albums, listOf(new), listOf(composer), emptyList(), emptyList())
        )
        await { vm.state.value.albums == albums }

        // The catalogue tile, not the new-album card, still opens the album among the new ones.
        compose.onAllNodes(hasScrollToKeyAction()).onFirst().performScrollToKey(new.id)
        compose.onAllNodesWithText(new.title).onLast().performClick()
        await { vm.state.value.selectedAlbum?.id == new.id }
        assertEquals(listOf(new.id), vm.state.value.playbackAlbumContext)
    }
}
