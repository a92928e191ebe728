/*
 * Wraps an ExoPlayer so that shuffle and repeat requests are written to the mode store instead of
 * the player. The stored modes are then turned into a custom shuffle order that the wrapped
 * player, set to shuffle mode at construction, follows. Timeline changes, item transitions and
 * preference changes all recompute that order through applyModes, which keeps an anchor entry so
 * the order stays put while the current item remains in it. Under continuous progression, reaching
 * the end fetches the next album of the item's context list and appends it. The helper extensions
 * convert between catalogue tracks and media items and tag queue entries with keys.
 */
package com.lorratix.streaming.playback

import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle

import androidx.media3.common.C
import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ShuffleOrder

import com.lorratix.streaming.data.PristineRepository
import com.lorratix.streaming.data.Track

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import java.util.UUID
import kotlin.random.Random

/**
 * Plays the queue in the order that the stored shuffle and progression choices give
 * ([PlaybackOrder.indices]), as the wrapped player's shuffle order: playback ends where that order
 * ends, and REPEAT_ALBUM wraps to its start. Under CONTINUOUS, the end of the queue moves on to the
 * next album of the list the queue was started from.
 */
class ModeAwarePlayer(
    private val player: ExoPlayer,
    private val modeStore: PlaybackModeStore,
    private val repository: PristineRepository,
) : ForwardingPlayer(player) {
    /**
     * Runs the album lookups on the main thread; release cancels it so pending continuations stop.
     */
    private val scope = MainScope()
    /**
     * Chosen once per instance and passed to every PlaybackOrder.indices call, so each
     * recomputation uses the same seed.
     */
    private val seed = Random.nextInt()
    /** Queue entry the order starts from; it moves only when the current item leaves the order. */
    private var anchor: String? = null

    /**
     * Any stored mode change drops the anchor, so the next order is computed starting from the
     * current item.
     */
    private val modeListener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
        anchor = null
        applyModes()
    }

    private val listener = object : Player.Listener {
        override fun onTimelineChanged(timeline: Timeline, reason: Int) = applyModes()

        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) = applyModes()

        override fun onPlaybackStateChanged(playbackState: Int) {
            // Only CONTINUOUS reacts to the end of the queue; under the other modes playback
            // simply stays ended.
            if (playbackState == Player.STATE_ENDED && modeStore.progression == PristineProgression.CONTINUOUS) {
                continueWithNextAlbum()
            }
        }
    }

    init {
        // Shuffle stays on so the wrapped player walks the ModeOrder set by applyModes rather than
        // plain list order.
        player.shuffleModeEnabled = true
        player.addListener(listener)
        modeStore.preferences.registerOnSharedPreferenceChangeListener(modeListener)
        applyModes()
    }

    /**
     * The wrapped player's shuffle flag is left untouched; only the stored mode changes.
     */
    override fun setShuffleModeEnabled(shuffleModeEnabled: Boolean) {
        modeStore.shuffle = if (shuffleModeEnabled) PristineShuffle.TRACKS else PristineShuffle.OFF
    }

    /**
     * REPEAT_MODE_OFF and any unknown value map to ALBUM.
     */
    override fun setRepeatMode(repeatMode: Int) {
        modeStore.progression = when (repeatMode) {
            Player.REPEAT_MODE_ONE -> PristineProgression.REPEAT_TRACK
            Player.REPEAT_MODE_ALL -> PristineProgression.REPEAT_ALBUM
            else -> PristineProgression.ALBUM
        }
    }

    /**
     * Pending lookups are cancelled and both listeners detached before the release, so no callback
     * reaches a released player.
     */
    override fun release() {
        scope.cancel()
        modeStore.preferences.unregisterOnSharedPreferenceChangeListener(modeListener)
        player.removeListener(listener)
        super.release()
    }

    /**
     * Rebuilds the order from the current queue and stored modes, then mirrors the progression
     * into the wrapped repeat mode.
     */
    private fun applyModes() {
        val items = (0 until player.mediaItemCount).map(player::getMediaItemAt)
        val tracks = items.map(::catalogueTrack)
        val current = player.currentMediaItemIndex
        fun orderFrom(start: Int) = PlaybackOrder.indices(tracks, start, modeStore.shuffle, modeStore.progression, seed)
        // A null or vanished anchor never matches an entry key, giving -1 and an empty order.
        var start = items.indexOfFirst { it.entryKey() == anchor }
        var order = if (start >= 0) orderFrom(start) else emptyList()
        // If the current item has left the anchored order, the order restarts from it; for
        // example, with anchor 0 giving [0, 2, 4] and current now 3, the order is recomputed from
        // 3.
        if (current !in order) {
            start = current
            order = orderFrom(current)
        }
        // The anchor is stored as a key, not an index, so it survives insertions and removals that
        // shift positions; an unset current index leaves it null.
        anchor = items.getOrNull(start)?.entryKey()
        player.repeatMode = when (modeStore.progression) {
            PristineProgression.REPEAT_TRACK -> Player.REPEAT_MODE_ONE
            PristineProgression.REPEAT_ALBUM -> Player.REPEAT_MODE_ALL
            else -> Player.REPEAT_MODE_OFF
        }
        // The order is replaced only when it differs, so the timeline change it causes does not
        // re-enter and set the same order again.
        if (order != player.currentTimeline.playOrder()) player.setShuffleOrder(ModeOrder(order, items.size))
    }

    private fun continueWithNextAlbum() {
        val index = player.currentMediaItemIndex
        val item = player.currentMediaItem ?: return
        // Without a non-empty context list there is no next album, and playback stays ended.
        val context = item.mediaMetadata.extras?.getStringArrayList("pristine_context_albums")?.takeIf { it.isNotEmpty() } ?: return
        scope.launch {
            // The album id stored in the item's extras is preferred. Failing that, the track is
            // looked up, its catalogue identity is written back into the queue item, and its album
            // id is used; a failed lookup yields null.
            val albumId = item.mediaMetadata.extras?.getString("pristine_album_id")
                ?: runCatching { repository.track(item.mediaId) }.getOrNull()?.let { track ->
                    player.replaceMediaItem(index, item.withCatalogueIdentity(track))
                    track.albumId
                }
            val position = context.indexOf(albumId)
            // The takeIf rejects a missing album, whose indexOf is -1. With context [a, b, c],
            // album b gives c, while album c or an unknown album stops here.
            val next = context.getOrNull(position + 1)?.takeIf { position >= 0 } ?: return@launch
            val album = runCatching { repository.album(next) }.getOrNull() ?: return@launch
            // The current count marks where the appended tracks begin, so playback can jump to the
            // first of them.
            val first = player.mediaItemCount
            player.addMediaItems(
                album.tracks.map { track ->
                    catalogueMediaItem(track)
                        .also { it.mediaMetadata.extras?.putStringArrayList("pristine_context_albums", ArrayList(context)) }
                        .withEntry()
                },
            )
            // An album with no tracks adds nothing, so there is nothing to seek to.
            if (player.mediaItemCount > first) {
                player.seekTo(first, 0L)
                player.play()
            }
        }
    }
}

/** The indices a shuffled [Timeline] plays, from its first to where it ends. */
private fun Timeline.playOrder(): List<Int> =
    generateSequence(getFirstWindowIndex(true).takeIf { it != C.INDEX_UNSET }) {
        // Walking with repeat off makes the sequence stop at the order's end instead of cycling.
        getNextWindowIndex(it, Player.REPEAT_MODE_OFF, true).takeIf { next -> next != C.INDEX_UNSET }
    }.toList()

/**
 * A shuffle order that holds only the indices to play; an index outside it has no next or previous.
 * Inserted items join its end until the modes are applied again.
 */
private class ModeOrder(private val order: List<Int>, private val length: Int) : ShuffleOrder {
    override fun getLength(): Int = length

    // An index missing from the order, or its last entry, has no next.
    override fun getNextIndex(index: Int): Int =
        order.indexOf(index).takeIf { it >= 0 }?.let { order.getOrNull(it + 1) } ?: C.INDEX_UNSET

    override fun getPreviousIndex(index: Int): Int =
        order.indexOf(index).takeIf { it >= 0 }?.let { order.getOrNull(it - 1) } ?: C.INDEX_UNSET

    // An empty order reports C.INDEX_UNSET for both ends, so the player has nothing to play.
    override fun getLastIndex(): Int = order.lastOrNull() ?: C.INDEX_UNSET

    override fun getFirstIndex(): Int = order.firstOrNull() ?: C.INDEX_UNSET

    // Indices at or after the insertion point shift up and the new ones are appended; for example,
    // order [2, 0] with one item inserted at 1 becomes [3, 0, 1].
    override fun cloneAndInsert(insertionIndex: Int, insertionCount: Int): ShuffleOrder =
        ModeOrder(
            order.map { if (it >= insertionIndex) it + insertionCount else it } +
                (insertionIndex until insertionIndex + insertionCount),
            length + insertionCount,
        )

    // Removed indices are dropped and later ones shifted down; for example, order [4, 1, 2] with 1
    // until 3 removed becomes [2].
    override fun cloneAndRemove(indexFrom: Int, indexToExclusive: Int): ShuffleOrder {
        val removed = indexToExclusive - indexFrom
        return ModeOrder(
            order.filter { it !in indexFrom until indexToExclusive }.map { if (it >= indexToExclusive) it - removed else it },
            length - removed,
        )
    }

    override fun cloneAndClear(): ShuffleOrder = ModeOrder(emptyList(), 0)
}

/**
 * Falls back to the media id, so items without an entry key for the same track share a key.
 */
fun MediaItem.entryKey(): String =
    mediaMetadata.extras?.getString("pristine_queue_entry") ?: mediaId

/**
 * The extras go into a new Bundle, so the source item's metadata keeps its own bundle; a null id
 * gets a random UUID.
 */
internal fun MediaItem.withEntry(
    id: String? = null,
): MediaItem {
    val builder = buildUpon()
    val metadata = mediaMetadata.buildUpon()
    val extras = Bundle(mediaMetadata.extras ?: Bundle())
    extras.putString("pristine_queue_entry", id ?: UUID.randomUUID().toString())
    return builder
        .setMediaMetadata(metadata.setExtras(extras).build())
        .build()
}

/**
 * The item comes back unchanged unless the track matches its media id and has a non-blank album
 * id; track and disc numbers fall back to the item's own values.
 */
fun MediaItem.withCatalogueIdentity(track: Track): MediaItem =
    if (track.id != mediaId || track.albumId.isNullOrBlank()) {
        this
    } else {
        val builder = buildUpon()
        val metadata = mediaMetadata.buildUpon()
        val extras = Bundle(mediaMetadata.extras ?: Bundle())
        builder
            .setMediaMetadata(
                metadata
                    .setTrackNumber(track.trackNumber ?: mediaMetadata.trackNumber)
                    .setDiscNumber(track.discNumber ?: mediaMetadata.discNumber)
                    .setExtras(extras.apply { putString("pristine_album_id", track.albumId) })
                    .build(),
            )
            .build()
    }

/**
 * Duration is stored in milliseconds and read back as whole seconds; for example, 215900 ms gives
 * 215 s, and an absent key reads as 0, which becomes null.
 */
fun catalogueTrack(item: MediaItem): Track {
    val metadata = item.mediaMetadata
    return Track(
        id = item.mediaId,
        title = metadata.title?.toString().orEmpty(),
        artist = metadata.artist?.toString().orEmpty(),
        album = metadata.albumTitle?.toString().orEmpty(),
        artworkUrl = metadata.artworkUri?.toString(),
        trackNumber = metadata.trackNumber,
        durationSeconds = metadata.extras
            ?.getLong("com.lorratix.streaming.playback.DURATION_MS")
            ?.takeIf { it > 0L }
            ?.div(1000),
        albumId = metadata.extras?.getString("pristine_album_id"),
        discNumber = metadata.discNumber,
    )
}

/**
 * Reverses catalogueTrack: album id and duration in milliseconds go into the extras, and the URI
 * uses the pristine scheme with the encoded track id.
 */
fun catalogueMediaItem(track: Track): MediaItem {
    val metadata = MediaMetadata.Builder()
        .setTitle(track.title)
        .setArtist(track.artist)
        .setAlbumTitle(track.album)
        .setTrackNumber(track.trackNumber)
        .setDiscNumber(track.discNumber)
        .setArtworkUri(track.artworkUrl?.let { Uri.parse(it) })
        .setExtras(
            Bundle().apply {
                track.albumId?.let { putString("pristine_album_id", it) }
                track.durationSeconds?.let {
                    putLong("com.lorratix.streaming.playback.DURATION_MS", it * 1000L)
                }
            },
        )
        .build()

    return MediaItem.Builder()
        .setMediaId(track.id)
        .setUri("pristine://track/${Uri.encode(track.id)}")
        .setMediaMetadata(metadata)
        .build()
}
