package com.lorratix.streaming

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.lifecycle.ViewModelProvider
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.lorratix.streaming.data.Album
import com.lorratix.streaming.data.PristineSessionRefresher
import com.lorratix.streaming.help.HelpIntroductionStore
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.PristineHost
import stubs.PristineStubService

/** Starts the stub service and the host's stand-ins, then the app as a user would. */
fun launchApp(introductionSeen: Boolean = true): ActivityScenario<MainActivity> {
    // Started before the activity so the app's first calls find them in place.
    PristineStubService.start()
    PristineHost.register()
    // The refresher's renewal coordinators are JVM-wide, each bound to the store that made it;
    // Robolectric gives each test a new application and store.
    (PristineSessionRefresher::class.java.getDeclaredField("coordinators")
        .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    // Marked before launch so the introduction never covers the shell in tests about other
    // screens.
    if (introductionSeen) HelpIntroductionStore(RuntimeEnvironment.getApplication()).markComplete()
    return ActivityScenario.launch(MainActivity::class.java)
}

/**
 * onActivity runs its block on the main thread before returning, so vm is set. The provider
 * returns the activity's existing view model, the one the UI observes.
 */
fun ActivityScenario<MainActivity>.viewModel(): MainViewModel {
    lateinit var vm: MainViewModel
    onActivity { vm = ViewModelProvider(it)[MainViewModel::class.java] }
    return vm
}

/** Lets the main looper and the background threads run until the condition holds. */
fun await(seconds: Long = 30, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + seconds * 1_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "Timed out waiting" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}

/** Web sign-in from the login screen, through the sign-in dialog's WebView. */
fun ComposeTestRule.signInOnSite(app: ActivityScenario<MainActivity>) {
    onNodeWithText("Continue with Pristine Classical").performClick()
    waitForIdle()
    PristineHost.signInOnSite()
    val vm = app.viewModel()
    await { vm.state.value.loggedIn }
}

/** Waits until a node with this description shows, and gives the last: the one drawn on top. */
fun ComposeTestRule.awaitNode(description: String): SemanticsNodeInteraction {
    await { onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }
    return onAllNodesWithContentDescription(description).onLast()
}

/** Signs in, waits for the catalogue refresh, and opens the stub's first album from Home. */
fun ComposeTestRule.openAlbumFromHome(app: ActivityScenario<MainActivity>): Album {
    signInOnSite(app)
    val vm = app.viewModel()
    await { vm.state.value.albums.isNotEmpty() }
    waitForIdle()
    // onFirst, since the same album may appear in more than one home section.
    onAllNodesWithText("Beethoven: Symphony No. 5", useUnmergedTree = true).onFirst().performClick()
    // Waits for the tracks, not just the selection, because callers index into them.
    await { vm.state.value.selectedAlbum?.tracks?.isNotEmpty() == true }
    waitForIdle()
    return requireNotNull(vm.state.value.selectedAlbum)
}

/**
 * Starts the open album and pauses it at once from the mini player, since the stand-in audio
 * device plays as fast as it decodes; gives the index of the paused track.
 */
fun ComposeTestRule.playAlbumAndPause(album: Album): Int {
    onNodeWithText("Play album").performClick()
    awaitNode("Pause playback").performClick()
    // Play showing confirms the pause took hold before the track is read.
    awaitNode("Play")
    // With the fast audio device, the current track may already be past the first.
    val playing = onNode(hasContentDescription("Open now playing: ", substring = true)).fetchSemanticsNode()
        .config[SemanticsProperties.ContentDescription].first().removePrefix("Open now playing: ")
    // indexOfFirst gives -1 when no album track has that title.
    return album.tracks.indexOfFirst { it.title == playing }
}
