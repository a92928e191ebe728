package com.lorratix.streaming.playback

import android.content.ComponentName
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.HttpDataSource
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import com.lorratix.streaming.data.Track
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * UI-facing adapter over Media3's MediaController.
 *
 * Publishes an immutable PlayerState snapshot as a StateFlow.
 */
class PlayerConnection(context: Context) {
    /**
     * The stores, the session token and the main executor all take this application context rather
     * than the caller's context.
     */
    private val appContext = context.applicationContext
    private val qualityStore = PlaybackQualityStore(appContext)
    private val modeStore = PlaybackModeStore(appContext)
    /**
     * Main-looper handler that owns the progressTicker loop; it is posted in finishConnection and
     * removed in release.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Null means no connection is pending or held. finishConnection compares its argument to this
     * by identity, so a future replaced or cleared by release is ignored when it completes.
     */
    private var future: ListenableFuture<MediaController>? = null
    /**
     * Ensures the listener is added and the ticker started once per connection; release resets it
     * so a new connection attaches again.
     */
    private var listenerAttached = false
    /**
     * Counter that only increases. A reserved request stays valid only while nothing else has
     * incremented it: reserve returns 5, the user taps next (6), and play(request = 5) then
     * returns without doing anything.
     */
    private var playbackRequest = 0L
    /**
     * Callbacks waiting for the controller. finishConnection runs them in order on success; a
     * failed connection or release drops them unrun.
     */
    private val pendingReadyCallbacks = mutableListOf<(MediaController) -> Unit>()

    /**
     * Before the first publish, only the stored quality preference is set; every other field keeps
     * the PlayerState defaults.
     */
    private val _state = MutableStateFlow(
        PlayerState(qualityPreference = qualityStore.preference),
    )
    val state: StateFlow<PlayerState> = _state.asStateFlow()

    /**
     * Reads the future only once isDone is true, so get() never blocks. A failed or cancelled
     * future yields null through runCatching.
     */
    val controller: MediaController?
        get() {
            val connected = future?.takeIf { it.isDone }
            return connected?.let { runCatching { it.get() }.getOrNull() }
        }

    /**
     * Each reservation is unique; any later reservation, or any command that increments the
     * counter, makes earlier values stale for play.
     */
    fun reservePlaybackRequest(): Long {
        playbackRequest += 1L
        return playbackRequest
    }

    /**
     * With a live controller, onReady runs at once. Otherwise the callback is queued, and only the
     * first call builds a future; later calls made while it is pending only add their callbacks.
     */
    fun connect(onReady: ((MediaController) -> Unit)? = null) {
        controller?.let {
            onReady?.let { callback -> runControllerAction(it, callback) }
            return
        }
        // Queued before the pending-future check, so callers arriving while a connection is in
        // flight still run when it completes.
        onReady?.let(pendingReadyCallbacks::add)
        if (future != null) return
        val token = SessionToken(appContext, ComponentName(appContext, PlaybackService::class.java))
        val connectionFuture = MediaController.Builder(appContext, token).buildAsync()
        future = connectionFuture
        // Completion is handled on the main executor, so finishConnection changes state on the
        // same thread as the UI commands.
        connectionFuture.addListener(
            { finishConnection(connectionFuture) },
            ContextCompat.getMainExecutor(appContext),
        )
    }

    /**
     * Stops the ticker, detaches the listener, drops queued callbacks, releases the future and
     * resets state to a fresh snapshot. A later connect builds a new controller.
     */
    fun release() {
        mainHandler.removeCallbacks(progressTicker)
        val currentController = controller
        // The controller is read before future is cleared, because the getter returns null
        // afterwards.
        if (currentController != null && listenerAttached) currentController.removeListener(listener)
        listenerAttached = false
        // Clearing future before releasing makes finishConnection discard this future if its
        // listener still fires.
        val pending = future
        future = null
        pendingReadyCallbacks.clear()
        pending?.let(MediaController::releaseFuture)
        _state.value = PlayerState(qualityPreference = qualityStore.preference)
    }

    fun play(
        tracks: List<Track>,
        startIndex: Int,
        albumContext: List<String> = emptyList(),
        request: Long? = null,
    ) {
        // A stale reserved request is dropped. A null request counts as a new request itself, so
        // it invalidates any outstanding reservation, even when tracks is empty.
        if (request != null && request != playbackRequest) return
        if (request == null) playbackRequest += 1L
        if (tracks.isEmpty()) return
        clearPlaybackErrors()
        // The whole queue is replaced, so the auto-quality session and the format registry, which
        // describe the old queue, are reset first.
        withController { player ->
            AutoPlaybackQueueSession.reset()
            PlaybackFormatRegistry.clear()
            val mediaItems = tracks.map { track ->
                val item = mediaItem(track)
                item.buildUpon()
                    .setMediaMetadata(
                        item.mediaMetadata.buildUpon()
                            .setExtras(
                                Bundle(item.mediaMetadata.extras ?: Bundle()).apply {
                                    // The extras are copied into a new Bundle, so each item keeps
                                    // the album id and duration set by mediaItem and gains the
                                    // same album context list.
                                    putStringArrayList("pristine_context_albums", ArrayList(albumContext))
                                },
                            )
                            .build(),
                    )
                    .build()
            }
            // The start index is clamped to the new queue: 7 with three tracks becomes 2, and -1
            // becomes 0. Playback starts at position 0.
            player.setMediaItems(mediaItems, startIndex.coerceIn(0, mediaItems.lastIndex), 0L)
            player.prepare()
            player.play()
        }
    }

    /**
     * With an empty queue, the track starts playing on its own. Otherwise it is inserted right
     * after the current item: at index 2 of 5 items it goes to index 3. The clamp keeps the insert
     * index between 0 and the item count.
     */
    fun playNext(track: Track) = withController { player ->
        val item = mediaItem(track)
        if (player.mediaItemCount == 0) {
            clearPlaybackErrors()
            AutoPlaybackQueueSession.reset()
            player.setMediaItem(item)
            player.prepare()
            player.play()
        } else {
            player.addMediaItem((player.currentMediaItemIndex + 1).coerceIn(0, player.mediaItemCount), item)
        }
    }

    /**
     * Appends at the end. An empty queue means a new session, so the auto-quality session is reset
     * first.
     */
    fun addToQueue(track: Track) = withController { player ->
        if (player.mediaItemCount == 0) {
            AutoPlaybackQueueSession.reset()
        }
        player.addMediaItem(mediaItem(track))
    }

    /**
     * Increments the request counter even when the queue is empty. When resuming, an idle player
     * is prepared again and an ended one restarts its current item's default position before play.
     */
    fun togglePlayPause() = withController { player ->
        playbackRequest += 1L
        if (player.mediaItemCount == 0) return@withController
        if (player.playWhenReady) {
            player.pause()
        } else {
            when (player.playbackState) {
                Player.STATE_IDLE -> player.prepare()
                Player.STATE_ENDED -> {
                    player.seekToDefaultPosition()
                    player.prepare()
                }
            }
            player.play()
        }
    }

    /**
     * Both seek methods clamp through clampSeekPosition, so a delta past either end stops at 0 or
     * at the known duration.
     */
    fun seekTo(positionMs: Long) = withController { player ->
        player.seekTo(clampSeekPosition(player, positionMs))
    }

    fun seekBy(deltaMs: Long) = withController { player ->
        player.seekTo(clampSeekPosition(player, player.currentPosition + deltaMs))
    }

    /**
     * More than 3 s into a seekable item restarts it; otherwise the previous item is chosen, and
     * failing that a seekable item restarts. At 2.5 s with an earlier item present, playback moves
     * back one item.
     */
    fun previous() = withController { player ->
        playbackRequest += 1L
        when {
            player.currentPosition > 3_000L && player.isCurrentMediaItemSeekable -> player.seekTo(0L)
            player.hasPreviousMediaItem() -> {
                clearPlaybackErrors()
                player.seekToPreviousMediaItem()
            }
            player.isCurrentMediaItemSeekable -> player.seekTo(0L)
        }
    }

    /**
     * Increments the request counter even when there is no next item, and then does nothing else.
     */
    fun next() = withController { player ->
        playbackRequest += 1L
        if (player.hasNextMediaItem()) {
            clearPlaybackErrors()
            player.seekToNextMediaItem()
        }
    }

    /**
     * An out-of-range index is ignored after the counter is incremented. An idle player is
     * prepared so the chosen item actually loads.
     */
    fun playQueueIndex(index: Int) = withController { player ->
        playbackRequest += 1L
        if (index !in 0 until player.mediaItemCount) return@withController
        clearPlaybackErrors()
        player.seekToDefaultPosition(index)
        if (player.playbackState == Player.STATE_IDLE) player.prepare()
        player.play()
    }

    /**
     * Removing and moving ignore indices outside the current queue instead of passing them to the
     * player.
     */
    fun removeQueueIndex(index: Int) = withController { player ->
        if (index in 0 until player.mediaItemCount) player.removeMediaItem(index)
    }

    fun moveQueueItem(from: Int, to: Int) = withController { player ->
        if (from in 0 until player.mediaItemCount && to in 0 until player.mediaItemCount) {
            player.moveMediaItem(from, to)
        }
    }

    /**
     * The saved snapshot, format registry, auto session and errors are cleared right away; the
     * player's items are cleared once a controller is available.
     */
    fun clearQueue() {
        playbackRequest += 1L
        PlaybackSnapshotStore(appContext).clear()
        PlaybackFormatRegistry.clear()
        AutoPlaybackQueueSession.reset()
        clearPlaybackErrors()
        withController { player -> player.clearMediaItems() }
    }

    /**
     * Cycles OFF to ALL to ONE and back to OFF; any other value also goes to OFF.
     */
    fun cycleRepeatMode() = withController { player ->
        player.repeatMode = when (player.repeatMode) {
            Player.REPEAT_MODE_OFF -> Player.REPEAT_MODE_ALL
            Player.REPEAT_MODE_ALL -> Player.REPEAT_MODE_ONE
            else -> Player.REPEAT_MODE_OFF
        }
    }

    fun toggleShuffle() = withController { player ->
        player.shuffleModeEnabled = !player.shuffleModeEnabled
    }

    /**
     * The choice is persisted at once and reaches state only through publish, which runs here only
     * while connected.
     */
    fun setShuffleChoice(value: PristineShuffle) {
        modeStore.shuffle = value
        controller?.let(::publish)
    }

    fun setProgression(value: PristineProgression) {
        modeStore.progression = value
        controller?.let(::publish)
    }

    /**
     * The preference is persisted and notices and errors are cleared even when disconnected. Only
     * a connected controller has its queue re-resolved to the new format.
     */
    fun setPlaybackQualityPreference(preference: PlaybackQualityPreference) {
        AutoPlaybackQueueSession.reset()
        qualityStore.set(preference)
        _state.value = _state.value.copy(
            qualityPreference = preference,
            qualityNotice = null,
            playbackError = null,
            error = null,
        )
        val player = controller ?: return
        runControllerAction(player) {
            reResolveQueue(it, preference)
        }
    }

    /**
     * In AUTO mode the auto session is reset so the retry starts fresh. For a pristine current
     * item, every item is rewritten to the stored preference and playback seeks back to the same
     * index and position, or 0 if it had ended. Any other ended item restarts from its default
     * position.
     */
    fun retry() {
        clearPlaybackErrors()
        withController { player ->
            if (player.mediaItemCount == 0) return@withController
            if (qualityStore.preference == PlaybackQualityPreference.AUTO) {
                AutoPlaybackQueueSession.reset()
            }

            val index = player.currentMediaItemIndex
            val item = player.currentMediaItem
            val itemUri = item?.localConfiguration?.uri
            val position = if (player.playbackState == Player.STATE_ENDED) 0L else player.currentPosition
            if (item != null && itemUri?.scheme == PRISTINE_SCHEME && index in 0 until player.mediaItemCount) {
                rewriteQueueItemsForPreference(player, qualityStore.preference, index)

                player.seekTo(index, position.coerceAtLeast(0L))
            } else if (player.playbackState == Player.STATE_ENDED) {
                player.seekToDefaultPosition()
            }

            player.prepare()
            player.play()
        }
    }

    fun dismissError() {
        _state.value = _state.value.copy(error = null)
    }

    /**
     * Clears both the dismissible error and the playbackError that publish keeps until the player
     * is ready.
     */
    private fun clearPlaybackErrors() {
        _state.value = _state.value.copy(error = null, playbackError = null)
    }

    /**
     * Acts only when the current item is a pristine stream. The position and play intent are
     * captured before the rewrite and restored after it, so the switch resumes where it was,
     * playing or paused.
     */
    private fun reResolveQueue(player: MediaController, preference: PlaybackQualityPreference) {
        val index = player.currentMediaItemIndex
        val item = if (index in 0 until player.mediaItemCount) player.currentMediaItem else null
        if (index !in 0 until player.mediaItemCount || item == null) return
        val uri = item.localConfiguration?.uri
        if (uri?.scheme != PRISTINE_SCHEME) return

        val position = player.currentPosition.coerceAtLeast(0L)
        val wasPlaying = player.playWhenReady
        rewriteQueueItemsForPreference(player, preference, index)

        player.seekTo(index, position)
        player.prepare()
        if (wasPlaying) {
            player.play()
        } else {
            player.pause()
        }
    }

    /**
     * Each pristine item gets the preference's format query. FLAC_ONLY and MP3_ONLY record the
     * forced format for the new URI, while AUTO records nothing. Items without a URI, or with
     * another scheme, are left unchanged.
     */
    private fun rewriteQueueItemsForPreference(
        player: MediaController,
        preference: PlaybackQualityPreference,
        currentIndex: Int,
    ) {
        fun replacementAt(index: Int): MediaItem? {
            val current = player.getMediaItemAt(index)
            val currentUri = current.localConfiguration?.uri ?: return null
            if (currentUri.scheme != PRISTINE_SCHEME) return null
            val replacementUri = currentUri.withFormat(preference.formatQueryValue)
            when (preference) {
                PlaybackQualityPreference.FLAC_ONLY ->
                    PlaybackFormatRegistry.record(replacementUri.toString(), StreamFormat.FLAC)
                PlaybackQualityPreference.MP3_ONLY ->
                    PlaybackFormatRegistry.record(replacementUri.toString(), StreamFormat.MP3)
                PlaybackQualityPreference.AUTO -> Unit
            }
            return current.buildUpon().setUri(replacementUri).build()
        }

        // The registry is emptied first, so it ends up holding only the URIs written by this pass.
        PlaybackFormatRegistry.clear()
        // Every other item is rewritten first; the current item is replaced last.
        for (index in 0 until player.mediaItemCount) {
            if (index == currentIndex) continue
            replacementAt(index)?.let { player.replaceMediaItem(index, it) }
        }
        replacementAt(currentIndex)?.let { player.replaceMediaItem(currentIndex, it) }
    }

    private fun Uri.withFormat(format: String?): Uri = buildUpon().clearQuery().apply {
        if (format != null) appendQueryParameter(FORMAT_QUERY, format)
    }.build()

    /**
     * Runs against a live controller, or starts or joins a connection and runs the action when it
     * completes.
     */
    private fun withController(action: (MediaController) -> Unit) {
        val current = controller
        if (current != null) runControllerAction(current, action) else connect(action)
    }

    /**
     * On failure, the future is cleared and released and the queued callbacks are dropped unrun,
     * so a later command starts a new connection. The user sees a connection error.
     */
    private fun finishConnection(connectionFuture: ListenableFuture<MediaController>) {
        if (future !== connectionFuture) return
        val connected = runCatching { connectionFuture.get() }.getOrElse {
            future = null
            pendingReadyCallbacks.clear()
            MediaController.releaseFuture(connectionFuture)
            _state.value = _state.value.copy(
                connected = false,
                error = "Unable to connect to Android playback. Try again.",
            )
            return
        }
        if (!listenerAttached) {
            connected.addListener(listener)
            listenerAttached = true
            // Removing before posting keeps at most one ticker loop running.
            mainHandler.removeCallbacks(progressTicker)
            mainHandler.post(progressTicker)
        }
        publish(connected)
        // The list is copied and emptied before running, so a callback that calls release, which
        // clears the list, doesn't disturb the iteration.
        val callbacks = pendingReadyCallbacks.toList()
        pendingReadyCallbacks.clear()
        callbacks.forEach { runControllerAction(connected, it) }
    }

    /**
     * Any exception from the action is caught and becomes a generic error message in state; it is
     * not rethrown.
     */
    private fun runControllerAction(player: MediaController, action: (MediaController) -> Unit) {
        runCatching { action(player) }
            .onFailure {
                _state.value = _state.value.copy(error = "The playback action could not be completed.")
            }
    }

    /**
     * An unknown or negative duration leaves only the lower bound. With duration 180000, a request
     * of 200000 gives 180000 and -500 gives 0.
     */
    private fun clampSeekPosition(player: Player, requestedPositionMs: Long): Long {
        val duration = player.duration
        return if (duration == C.TIME_UNSET || duration < 0L) {
            requestedPositionMs.coerceAtLeast(0L)
        } else {
            requestedPositionMs.coerceIn(0L, duration)
        }
    }

    /**
     * The URI carries the URL-encoded track id under the pristine scheme, while mediaId keeps the
     * raw id. A duration is stored in milliseconds only when it is between 1 and the cap; zero,
     * negative or null durations are left out.
     */
    private fun mediaItem(track: Track): MediaItem = MediaItem.Builder()
        .setUri("pristine://track/${Uri.encode(track.id)}")
        .setMediaId(track.id)
        .setMediaMetadata(
            MediaMetadata.Builder()
                .setTitle(track.title)
                .setArtist(track.artist)
                .setAlbumTitle(track.album)
                .setTrackNumber(track.trackNumber)
                .setDiscNumber(track.discNumber)
                .setArtworkUri(track.artworkUrl?.let(Uri::parse))
                .setExtras(
                    Bundle().apply {
                        track.albumId?.let { putString("pristine_album_id", it) }
                        track.durationSeconds
                            ?.takeIf { it in 1..MAX_REASONABLE_DURATION_SECONDS }
                            ?.let { putLong(EXTRA_DURATION_MS, it * 1_000L) }
                    }
                )
                .build(),
        )
        .build()

    /**
     * Rebuilds the whole queue from the controller on every call. currentIndex is -1 when the
     * player's index is outside the list.
     */
    private fun publish(player: Player) {
        val readyWithoutError = player.playerError == null && player.playbackState == Player.STATE_READY
        val items = buildList {
            for (index in 0 until player.mediaItemCount) {
                val item = player.getMediaItemAt(index)
                val metadata = item.mediaMetadata
                add(
                    QueueItem(
                        id = item.mediaId,
                        title = metadata.title?.toString().orEmpty(),
                        artist = metadata.artist?.toString().orEmpty(),
                        album = metadata.albumTitle?.toString().orEmpty(),
                        artworkUrl = metadata.artworkUri?.toString(),
                        durationMs = metadata.extras
                            ?.takeIf { extras -> extras.containsKey(EXTRA_DURATION_MS) }
                            ?.getLong(EXTRA_DURATION_MS),
                        trackNumber = metadata.trackNumber,
                        albumId = metadata.extras?.getString("pristine_album_id"),
                        discNumber = metadata.discNumber,
                    ),
                )
            }
        }
        val index = player.currentMediaItemIndex.takeIf { it in items.indices } ?: -1
        // playbackError survives until the player is READY with no error; error survives only
        // while the player reports an error or is idle. The progress fields are refreshed at the
        // end.
        _state.value = _state.value.copy(
            connected = true,
            queue = items,
            currentIndex = index,
            current = items.getOrNull(index),
            isPlaying = player.isPlaying,
            playWhenReady = player.playWhenReady,
            isBuffering = player.playbackState == Player.STATE_BUFFERING,
            playbackState = player.playbackState,
            repeatMode = player.repeatMode,
            shuffleEnabled = player.shuffleModeEnabled,
            shuffleChoice = modeStore.shuffle,
            progression = modeStore.progression,
            canSeek = player.isCurrentMediaItemSeekable &&
                player.isCommandAvailable(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM),
            previousMediaItemAvailable = player.hasPreviousMediaItem(),
            nextMediaItemAvailable = player.hasNextMediaItem(),
            audioQualityLabel = player.currentQualityFormat().name,
            qualityPreference = qualityStore.preference,
            qualityNotice = player.currentQualityNotice(),
            playbackError = if (readyWithoutError) null else _state.value.playbackError,
            error = if (player.playerError != null || player.playbackState == Player.STATE_IDLE) _state.value.error else null,
        )
        publishProgress(player)
    }

    /**
     * An unknown or negative duration is published as 0, and negative positions as 0.
     */
    private fun publishProgress(player: Player) {
        val rawDuration = player.duration
        val duration = if (rawDuration == C.TIME_UNSET || rawDuration < 0L) 0L else rawDuration
        _state.value = _state.value.copy(
            isPlaying = player.isPlaying,
            playWhenReady = player.playWhenReady,
            isBuffering = player.playbackState == Player.STATE_BUFFERING,
            playbackState = player.playbackState,
            positionMs = player.currentPosition.coerceAtLeast(0L),
            durationMs = duration,
            bufferedPositionMs = player.bufferedPosition.coerceAtLeast(0L),
            canSeek = player.isCurrentMediaItemSeekable &&
                player.isCommandAvailable(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM),
            audioQualityLabel = player.currentQualityFormat().name,
            qualityPreference = qualityStore.preference,
            qualityNotice = player.currentQualityNotice(),
        )
    }

    /**
     * No current item gives FLAC. A format=mp3 query gives MP3. Otherwise the format recorded for
     * the exact URI string is used, with FLAC as the default.
     */
    private fun Player.currentQualityFormat(): StreamFormat {
        val uri = currentMediaItem?.localConfiguration?.uri ?: return StreamFormat.FLAC
        return if (uri.getQueryParameter(FORMAT_QUERY) == "mp3") {
            StreamFormat.MP3
        } else {
            PlaybackFormatRegistry.formatFor(uri.toString()) ?: StreamFormat.FLAC
        }
    }

    /**
     * The notice depends on the stored preference, the format now playing and whether the auto
     * session has committed to MP3.
     */
    private fun Player.currentQualityNotice(): String? {
        return AutoPlaybackQueuePolicy.fallbackNotice(
            qualityStore.preference,
            currentQualityFormat(),
            AutoPlaybackQueueSession.isMp3Committed(),
        )
    }

    /**
     * Walks the cause chain, starting with the error itself. A PristineStreamException anywhere in
     * it wins, then an HTTP response-code exception, and only then the top-level errorCode. A 403
     * wrapped inside the chain gives the sign-in message.
     */
    private fun playbackMessage(error: PlaybackException): String {
        val causeChain = generateSequence<Throwable>(error) { it.cause }.toList()
        causeChain.filterIsInstance<PristineStreamException>().firstOrNull()?.let { failure ->
            return when (failure.reason) {
                PristineStreamFailure.NOT_SIGNED_IN -> "Your Pristine session has expired. Please sign in again."
                PristineStreamFailure.UNAUTHORIZED -> "Pristine rejected this stream. Sign in again."
                PristineStreamFailure.NO_SUPPORTED_SOURCE -> "This title has no supported streaming source."
                PristineStreamFailure.NO_MP3_FALLBACK -> "No MP3 stream is available."
                PristineStreamFailure.RATE_LIMITED -> "Pristine is receiving too many requests. Try again shortly."
                PristineStreamFailure.UNAVAILABLE,
                PristineStreamFailure.INVALID_RESPONSE,
                PristineStreamFailure.INSECURE_SOURCE -> "This stream is temporarily unavailable."
            }
        }
        causeChain.filterIsInstance<HttpDataSource.InvalidResponseCodeException>().firstOrNull()?.let { response ->
            return when (response.responseCode) {
                401, 403 -> "Pristine rejected this stream. Sign in again."
                410 -> "This stream is temporarily unavailable."
                429 -> "Pristine is receiving too many requests. Try again shortly."
                else -> "This stream is temporarily unavailable."
            }
        }
        return when (error.errorCode) {
            PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
            PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT ->
                "Network connection interrupted. Playback can be retried."
            PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS ->
                "This stream is temporarily unavailable."
            PlaybackException.ERROR_CODE_DECODING_FAILED,
            PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED ->
                "The available stream could not be decoded on this device."
            else -> "Playback failed. Try again."
        }
    }

    /**
     * Every event batch republishes the full snapshot. A player error writes the same message to
     * error and playbackError, and publish keeps both while the error stands.
     */
    private val listener = object : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) {
            publish(player)
        }

        override fun onPlayerError(error: PlaybackException) {
            val message = playbackMessage(error)
            _state.value = _state.value.copy(isBuffering = false, error = message, playbackError = message)
        }
    }

    /**
     * Reposts itself every 500 ms whether or not a controller exists; only removeCallbacks in
     * release or finishConnection stops the loop.
     */
    private val progressTicker = object : Runnable {
        override fun run() {
            controller?.let(::publishProgress)
            mainHandler.postDelayed(this, 500L)
        }
    }

    companion object {
        /**
         * Key used both to write a duration in mediaItem and to read it back in publish.
         */
        const val EXTRA_DURATION_MS = "com.lorratix.streaming.playback.DURATION_MS"
        private const val PRISTINE_SCHEME = "pristine"
        private const val FORMAT_QUERY = "format"
        /**
         * Largest seconds value whose ×1000 conversion fits in a Long: 9_223_372_036_854_775 ×
         * 1000 stays just under Long.MAX_VALUE.
         */
        private const val MAX_REASONABLE_DURATION_SECONDS = 9_223_372_036_854_775L
    }
}
