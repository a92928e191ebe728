/*
 * Runs the playback service under Robolectric against a local stub of the streaming site. Setup
 * signs in, loads two albums' tracks and clears the shared auto-queue state. Each test registers a
 * service and drives it through PlayerConnection or through its player, polling with waitUntil
 * while the main looper advances. The tests cover starting playback, shuffle and progression
 * order, format changes, queue restoration and the fallback from FLAC to MP3.
 */
package com.lorratix.streaming.playback

import android.net.Uri
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import com.lorratix.streaming.data.PristineRepository
import com.lorratix.streaming.data.SessionStore
import com.lorratix.streaming.data.Track
import java.net.SocketTimeoutException
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.AndroidKeyStoreStandIn
import stubs.PristineHost
import stubs.PristineStubService

@RunWith(RobolectricTestRunner::class)
class PlaybackServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /** Two albums of four tracks: pasc-702, then pasc-701. */
    private lateinit var tracks: List<Track>
    /**
     * Holds each service a test starts, for stopServices to destroy; the restore test destroys its
     * first service itself and adds only the second.
     */
    private val services = mutableListOf<PlaybackService>()

    @Before
    fun signIn() = runBlocking {
        PristineStubService.start()
        AndroidKeyStoreStandIn.register()
        val repository = PristineRepository(SessionStore(app))
        val account = PristineStubService.account
        repository.loginWithShopify("https://pristinestreaming.com/", account.shopifyId, account.shopifyToken)
        tracks = repository.album("pasc-702").tracks + repository.album("pasc-701").tracks
        // Clears the process-wide auto-queue session, which the fallback test later inspects with
        // isMp3Committed.
        AutoPlaybackQueueSession.reset()
    }

    /** Sessions are process-wide; each test's go with its services. */
    @After
    fun stopServices() = services.forEach { it.onDestroy() }

    @Test
    fun aTrackPlayedThroughTheConnectionPlays() {
        val player = service().player
        val connection = PlayerConnection(app)
        connection.play(tracks, 1)
        waitUntil { connection.state.value.isPlaying }
        assertEquals(tracks[1].id, connection.state.value.current?.id)
        assertEquals(tracks[1].id, player.currentMediaItem?.mediaId)
    }

    @Test
    fun shuffleAndProgressionChoicesReachTheServiceOrder() {
        val player = service().player
        val connection = PlayerConnection(app)
        connection.play(tracks, 1)
        waitUntil { connection.state.value.current != null }
        // The default plays the current album, in order.
        assertEquals(listOf(0, 1, 2, 3), player.currentTimeline.order())
        connection.setProgression(PristineProgression.CONTINUOUS)
        // Choices reach the service asynchronously, hence the polling; continuous progression
        // queues both albums, indices 0 to 7 in list order.
        waitUntil { player.currentTimeline.order() == (0..7).toList() }
        connection.setShuffleChoice(PristineShuffle.TRACKS)
        waitUntil { player.currentTimeline.order() != (0..7).toList() }
        // Shuffled, the order still begins with the playing track, index 1, and holds each of the
        // eight indices exactly once.
        assertEquals(1, player.currentTimeline.order().first())
        assertEquals((0..7).toList(), player.currentTimeline.order().sorted())
        connection.setProgression(PristineProgression.TRACK)
        // A single track: the one playing now, with nothing after it.
        waitUntil {
            player.currentTimeline.order() == listOf(player.currentMediaItemIndex) && !connection.state.value.nextMediaItemAvailable
        }
    }

    @Test
    fun aQualityChangeReResolvesTheQueueInThatFormat() {
        val player = service().player
        // Records the URI of every completed load, so the last entry's format parameter shows the
        // format most recently fetched.
        val loaded = mutableListOf<Uri>()
        (player.wrappedPlayer as ExoPlayer).addAnalyticsListener(object : AnalyticsListener {
            override fun onLoadCompleted(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
                loaded += loadEventInfo.uri
            }
        })
        val connection = PlayerConnection(app)
        connection.play(tracks, 0)
        waitUntil { connection.state.value.isPlaying }
        assertEquals("flac", loaded.last().getQueryParameter("format"))
        connection.setPlaybackQualityPreference(PlaybackQualityPreference.MP3_ONLY)
        // Waiting for isPlaying as well means the MP3 stream was loaded and playback resumed, not
        // only requested.
        waitUntil { loaded.last().getQueryParameter("format") == "mp3" && connection.state.value.isPlaying }
        assertEquals("mp3", player.currentMediaItem?.localConfiguration?.uri?.getQueryParameter("format"))
        assertEquals("MP3", connection.state.value.audioQualityLabel)
    }

    @Test
    fun aNewServiceRestoresTheSavedQueue() {
        val first = Robolectric.buildService(PlaybackService::class.java).create()
        // Three items, starting at the third at 1.5 s; the restore below expects destroying the
        // service to have saved this.
        first.get().player.setMediaItems(tracks.take(3).map(::catalogueMediaItem), 2, 1_500L)
        first.destroy()
        val restored = Robolectric.buildService(PlaybackService::class.java).create().get().also(services::add).player
        assertEquals(tracks.take(3).map { it.id }, (0 until restored.mediaItemCount).map { restored.getMediaItemAt(it).mediaId })
        assertEquals(2, restored.currentMediaItemIndex)
        assertEquals(1_500L, restored.currentPosition)
    }

    @Test
    fun aConnectionFailureOnFlacFallsBackToMp3UnlessFlacWasChosen() {
        val service = service()
        val player = service.player
        // The listener is called by hand with this network timeout instead of waiting for a real
        // failure.
        val timeout = PlaybackException("timeout", SocketTimeoutException(), PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT)

        player.setMediaItem(catalogueMediaItem(tracks[0]))
        player.prepare()
        waitUntil { player.playbackState == Player.STATE_READY }
        val auto = player.currentMediaItem!!.localConfiguration!!.uri.toString()
        assertEquals(StreamFormat.FLAC, PlaybackFormatRegistry.formatFor(auto))
        service.listener.onPlayerError(timeout)
        // Read without polling: the switch to an MP3 URI, and its commitment for the session,
        // happen inside onPlayerError.
        val mp3 = player.currentMediaItem!!.localConfiguration!!.uri
        assertEquals("mp3", mp3.getQueryParameter("format"))
        assertTrue(AutoPlaybackQueueSession.isMp3Committed())
        waitUntil { player.playbackState == Player.STATE_READY }
        assertEquals(StreamFormat.MP3, PlaybackFormatRegistry.formatFor(mp3.toString()))

        // A URI that names format=flac counts as FLAC chosen, so the same timeout must leave the
        // item as it was.
        val flacOnly = catalogueMediaItem(tracks[1]).buildUpon().setUri("pristine://track/${tracks[1].id}?format=flac").build()
        player.setMediaItem(flacOnly)
        service.listener.onPlayerError(timeout)
        assertEquals(flacOnly, player.currentMediaItem)
    }

    private fun service() = PristineHost.register().also(services::add)

    /** The indices the service's player plays, in its order, up to where playback ends. */
    private fun Timeline.order(): List<Int> =
        generateSequence(getFirstWindowIndex(true).takeIf { it != C.INDEX_UNSET }) {
            // Passing true follows the timeline's shuffle order, and REPEAT_MODE_OFF ends the walk
            // at the last window instead of wrapping; an empty timeline gives an empty list.
            getNextWindowIndex(it, Player.REPEAT_MODE_OFF, true).takeIf { next -> next != C.INDEX_UNSET }
        }.toList()

    private fun waitUntil(condition: () -> Boolean) {
        // Polls for up to 30 s; each round advances the paused main looper by 50 ms so posted
        // player work runs, then sleeps 20 ms for background loading.
        val deadline = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "Timed out waiting for the player" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }
}
