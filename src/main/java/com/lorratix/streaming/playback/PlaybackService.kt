/*
 * Runs playback as a media session service around an ExoPlayer wrapped in ModeAwarePlayer. Its
 * data source rewrites pristine URIs through resolve on the loading thread. resolve fetches the
 * track's listen answer from the repository, picks FLAC or MP3 by preference, and records the
 * chosen format for each URI. The player listener relies on that record: errors, or a buffering
 * watchdog on the main looper, can swap the current item to an MP3 URI. The same listener saves a
 * playback snapshot and refreshes the widget as events arrive.
 */
package com.lorratix.streaming.playback

import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.annotation.VisibleForTesting
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.ResolvingDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lorratix.streaming.data.PristineRepository
import com.lorratix.streaming.data.SessionStore
import com.lorratix.streaming.widget.PristinePlaybackWidget
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.HttpException

/**
 * The app's media session: an ExoPlayer in [ModeAwarePlayer], whose `pristine://track/<id>` items
 * are resolved to stream URLs through Listen when they load.
 */
class PlaybackService : MediaSessionService() {
    private lateinit var sessionStore: SessionStore
    private lateinit var repository: PristineRepository
    private lateinit var qualityStore: PlaybackQualityStore
    private lateinit var snapshots: PlaybackSnapshotStore
    @VisibleForTesting
    internal lateinit var player: ModeAwarePlayer
    private var session: MediaSession? = null
    /**
     * Bound to the main looper, so the watchdog runs on the main thread, the same thread this
     * service builds and drives the player on.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * watchdogArmed keeps at most one post pending; reachedReady and followsSeek choose its
     * timeout.
     */
    private var watchdogArmed = false
    private var reachedReady = false
    private var followsSeek = false
    /**
     * When the timeout elapses, the stall is treated as a network failure with prolonged
     * buffering, which the policy may use to commit the rest of the queue to MP3.
     */
    private val bufferingWatchdog = Runnable {
        watchdogArmed = false
        fallBackToMp3(StreamFallbackTrigger.NETWORK, prolongedBuffering = true)
    }

    override fun onCreate() {
        super.onCreate()
        sessionStore = SessionStore(this)
        repository = PristineRepository(sessionStore)
        qualityStore = PlaybackQualityStore(this)
        snapshots = PlaybackSnapshotStore(this)
        // The resolving factory calls resolve for each DataSpec it opens, so stream URLs are
        // fetched only when an item loads. Passing true lets the player manage audio focus, and
        // the becoming-noisy setting pauses playback when audio output becomes noisy, such as when
        // headphones are unplugged.
        val exoPlayer = ExoPlayer.Builder(this)
            .setMediaSourceFactory(
                DefaultMediaSourceFactory(ResolvingDataSource.Factory(DefaultDataSource.Factory(this), ::resolve)),
            )
            .setAudioAttributes(
                AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build(),
                true,
            )
            .setHandleAudioBecomingNoisy(true)
            .build()
        // The snapshot is restored before the listener is attached, so restoring triggers no save
        // and no watchdog check.
        snapshots.restore(exoPlayer)
        player = ModeAwarePlayer(exoPlayer, PlaybackModeStore(this), repository)
        player.addListener(listener)
        session = MediaSession.Builder(this, player).setCallback(callback).build()
        PristinePlaybackWidget.updateAll(this, player)
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = session

    /**
     * The watchdog is cancelled first so it cannot fire on a released player. The snapshot is
     * saved while the player still holds its queue.
     */
    override fun onDestroy() {
        handler.removeCallbacks(bufferingWatchdog)
        snapshots.save(player)
        player.removeListener(listener)
        session?.release()
        session = null
        player.release()
        super.onDestroy()
    }

    /** Runs on the loading thread: Listen's answer for the track, chosen by the quality preference. */
    private fun resolve(dataSpec: DataSpec): DataSpec {
        val uri = dataSpec.uri
        if (uri.scheme != "pristine") return dataSpec
        val serverUrl = sessionStore.serverUrl
        // Without both a server URL and a token the track cannot be looked up, so loading fails as
        // not signed in.
        if (serverUrl == null || sessionStore.token == null) {
            throw PristineStreamException(PristineStreamFailure.NOT_SIGNED_IN)
        }
        val preference = AutoPlaybackQueuePolicy.sourcePreference(
            qualityStore.preference,
            uri.explicitFormat(),
            AutoPlaybackQueueSession.isMp3Committed(),
        )
        val listen = try {
            runBlocking { repository.listen(uri.lastPathSegment.orEmpty()) }
        } catch (error: HttpException) {
            // Reading the body is best effort: an unreadable or non-object body becomes null
            // instead of raising a new exception.
            val body = runCatching { error.response()?.errorBody()?.string()?.let(JsonParser::parseString)?.asJsonObject }.getOrNull()
            throw PristineStreamException(
                when {
                    error.code() == 401 || error.code() == 403 -> PristineStreamFailure.UNAUTHORIZED
                    body != null && PristineListenSessionErrorClassifier.isSessionRejection(body) -> PristineStreamFailure.UNAUTHORIZED
                    error.code() == 429 -> PristineStreamFailure.RATE_LIMITED
                    else -> PristineStreamFailure.UNAVAILABLE
                },
            )
        }
        // A successful answer can still reject the session, so it is checked as well.
        if (PristineListenSessionErrorClassifier.isSessionRejection(listen)) {
            throw PristineStreamException(PristineStreamFailure.UNAUTHORIZED)
        }
        val source = PristineStreamSourceSelector.select(
            serverUrl.toHttpUrl(),
            listen.text("flac"),
            listen.text("mp3"),
            preference,
        )
        // Recorded under the item's URI so the fallback and the watchdog know which format
        // actually loaded.
        PlaybackFormatRegistry.record(uri.toString(), source.format)
        // Only the URI is swapped; the rest of the DataSpec, such as its position, is kept.
        return dataSpec.withUri(Uri.parse(source.url.toString()))
    }

    /**
     * Moves the current item to MP3 where the policies allow it, committing the rest of the queue to
     * MP3 when the connection is what failed.
     */
    private fun fallBackToMp3(trigger: StreamFallbackTrigger, prolongedBuffering: Boolean) {
        val index = player.currentMediaItemIndex
        val item = player.currentMediaItem ?: return
        val uri = item.localConfiguration?.uri?.takeIf { it.scheme == "pristine" } ?: return
        // An item with no recorded format is treated as FLAC.
        val activeFormat = PlaybackFormatRegistry.formatFor(uri.toString()) ?: StreamFormat.FLAC
        // Falls back only under a FLAC-then-MP3 preference, and only when the policy allows MP3
        // for this format and trigger.
        if (AutoPlaybackQueuePolicy.fallbackPreference(qualityStore.preference, uri.explicitFormat()) != StreamPreference.FLAC_THEN_MP3 ||
            !PlaybackFallbackPolicy.shouldTryMp3(activeFormat, trigger)
        ) {
            return
        }
        if (AutoPlaybackQueuePolicy.shouldCommitMp3ForQueue(trigger, prolongedBuffering)) {
            AutoPlaybackQueueSession.commitMp3()
        }
        // The index and position are taken before the item is replaced, so playback resumes at the
        // same point in the MP3 stream.
        val position = player.currentPosition
        val mp3 = uri.buildUpon().clearQuery().appendQueryParameter("format", "mp3").build()
        player.replaceMediaItem(index, item.buildUpon().setUri(mp3).build())
        player.seekTo(index, position)
        player.prepare()
        player.play()
    }

    /** Arms the buffering watchdog while FLAC buffers with an MP3 fallback to take, and disarms it otherwise. */
    private fun watchBuffering(player: Player) {
        // Reaching READY clears the seek flag, so later stalls on this item use the timeout for an
        // item that has already played.
        if (player.playbackState == Player.STATE_READY) {
            reachedReady = true
            followsSeek = false
        }
        val uri = player.currentMediaItem?.localConfiguration?.uri
        val armed = uri != null && BufferingFallbackPolicy.shouldArm(
            AutoPlaybackQueuePolicy.sourcePreference(qualityStore.preference, uri.explicitFormat(), AutoPlaybackQueueSession.isMp3Committed()),
            PlaybackFormatRegistry.formatFor(uri.toString()) ?: StreamFormat.FLAC,
            player.playbackState,
            player.playWhenReady,
            player.playbackSuppressionReason,
            player.playerError != null,
        )
        // When the conditions lapse, the pending post is cancelled. While armed, a later call
        // leaves the first timer running rather than restarting it.
        if (!armed) {
            handler.removeCallbacks(bufferingWatchdog)
            watchdogArmed = false
        } else if (!watchdogArmed) {
            watchdogArmed = true
            handler.postDelayed(bufferingWatchdog, BufferingFallbackPolicy.timeoutMs(reachedReady, followsSeek))
        }
    }

    /** What the player reports: fallback, the buffering watchdog, the snapshot and the widget. */
    @VisibleForTesting
    internal val listener = object : Player.Listener {
        override fun onPlayerError(error: PlaybackException) {
            fallBackToMp3(PlaybackFallbackPolicy.classify(error), prolongedBuffering = false)
        }

        // A new item starts as not yet ready, so its first buffering uses that timeout.
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            reachedReady = false
        }

        override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
            if (reason == Player.DISCONTINUITY_REASON_SEEK) followsSeek = true
        }

        // The snapshot is saved only for timeline, item, position, playing and mode changes, while
        // the watchdog and the widget update on every event batch.
        override fun onEvents(player: Player, events: Player.Events) {
            if (events.containsAny(
                    Player.EVENT_TIMELINE_CHANGED,
                    Player.EVENT_MEDIA_ITEM_TRANSITION,
                    Player.EVENT_POSITION_DISCONTINUITY,
                    Player.EVENT_IS_PLAYING_CHANGED,
                    Player.EVENT_REPEAT_MODE_CHANGED,
                    Player.EVENT_SHUFFLE_MODE_ENABLED_CHANGED,
                )
            ) {
                snapshots.save(player)
            }
            watchBuffering(player)
            PristinePlaybackWidget.updateAll(this@PlaybackService, player)
        }
    }

    /** Gives every item added through the session its own queue entry. */
    private val callback = object : MediaSession.Callback {
        // Each requested item is passed through withEntry and returned at once, with no
        // asynchronous lookup.
        override fun onAddMediaItems(
            mediaSession: MediaSession,
            controller: MediaSession.ControllerInfo,
            mediaItems: MutableList<MediaItem>,
        ): ListenableFuture<MutableList<MediaItem>> =
            Futures.immediateFuture(mediaItems.mapTo(mutableListOf()) { it.withEntry() })
    }
}

/**
 * Any format value other than flac or mp3, or no value at all, gives null.
 */
private fun Uri.explicitFormat(): StreamFormat? = when (getQueryParameter("format")) {
    "flac" -> StreamFormat.FLAC
    "mp3" -> StreamFormat.MP3
    else -> null
}

/**
 * Returns null for a missing key, JSON null, an object or an array; numbers come back as their
 * text.
 */
private fun JsonObject.text(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString
