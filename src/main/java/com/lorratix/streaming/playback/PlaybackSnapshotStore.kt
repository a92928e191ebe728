package com.lorratix.streaming.playback

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import com.google.gson.Gson
import com.lorratix.streaming.data.CatalogueMetadataTextRepair
import com.lorratix.streaming.data.TrackTitleFormatter

/**
 * Repairs the catalogue text before formatting. Both save and restore use this, so stored and
 * displayed titles are formatted the same way.
 */
internal fun formatRestoredQueueTitle(title: String, trackNumber: Int?): String =
  TrackTitleFormatter.format(
    rawTitle = CatalogueMetadataTextRepair.repair(title),
    explicitTrackNumber = trackNumber,
  )

/**
 * Small JSON snapshot of the hydrated Player queue, kept in device-local shared preferences.
 */
internal class PlaybackSnapshotStore(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    fun save(player: Player) {
        // An empty queue removes any older snapshot rather than leaving a stale one.
        if (player.mediaItemCount == 0) {
            clear()
            return
        }

        // The 1,000-item cap is applied before blank ids are dropped, so fewer than 1,000 items
        // may be saved even from a longer queue.
        val items = (0 until player.mediaItemCount)
            .asSequence()
            .take(MAX_QUEUE_ITEMS)
            .map { index -> player.getMediaItemAt(index).toPersistedItem() }
            .filter { it.id.isNotBlank() }
            .toList()
        if (items.isEmpty()) {
            clear()
            return
        }

        val snapshot = PlaybackSnapshot(
            schemaVersion = CURRENT_SNAPSHOT_SCHEMA_VERSION,
            items = items,
            currentIndex = player.currentMediaItemIndex.coerceIn(0, items.lastIndex),
            positionMs = player.currentPosition.coerceAtLeast(0L),
            repeatMode = player.repeatMode.coerceRepeatMode(),
            shuffleEnabled = player.shuffleModeEnabled,
            wasEnded = player.playbackState == Player.STATE_ENDED,
        )
        // apply writes asynchronously; the in-memory value is updated at once.
        preferences.edit().putString(SNAPSHOT_KEY, gson.toJson(snapshot)).apply()
    }

    fun restore(player: Player): Boolean {
        val json = preferences.getString(SNAPSHOT_KEY, null) ?: return false
        // If Gson throws on malformed JSON, runCatching turns it into null, and the stored
        // snapshot is deleted.
        val snapshot = runCatching { gson.fromJson(json, PlaybackSnapshot::class.java) }.getOrNull()
            ?: run {
                clear()
                return false
            }
        val repairedSnapshot = snapshot.withRepairedMetadata()
        // Data class equality compares every field, so the JSON is rewritten only when repair or
        // the schema version changed something. commit writes synchronously.
        if (repairedSnapshot != snapshot) {
            preferences.edit().putString(SNAPSHOT_KEY, gson.toJson(repairedSnapshot)).commit()
        }

        val mediaItems = repairedSnapshot.items
            .asSequence()
            .take(MAX_QUEUE_ITEMS)
            .filter { it.id.isNotBlank() }
            .map { item -> item.toMediaItem() }
            .toList()
        if (mediaItems.isEmpty()) {
            clear()
            return false
        }

        // Example: a stored index of 5 with 3 rebuilt items becomes 2.
        val currentIndex = repairedSnapshot.currentIndex.coerceIn(0, mediaItems.lastIndex)
        val duration = repairedSnapshot.items.getOrNull(currentIndex)?.durationMs?.takeIf { it > 0L }
        // An ended queue restarts at 0. With a known positive duration, the position is clamped
        // into range: 400,000 ms against 300,000 ms gives 300,000 ms.
        val restoredPosition = when {
            repairedSnapshot.wasEnded -> 0L
            duration == null -> repairedSnapshot.positionMs.coerceAtLeast(0L)
            else -> repairedSnapshot.positionMs.coerceIn(0L, duration)
        }

        // Repeat and shuffle are applied before the items are loaded.
        player.repeatMode = repairedSnapshot.repeatMode.coerceRepeatMode()
        player.shuffleModeEnabled = repairedSnapshot.shuffleEnabled
        player.setMediaItems(mediaItems, currentIndex, restoredPosition)
        return true
    }

    fun clear() {
        preferences.edit().remove(SNAPSHOT_KEY).apply()
    }

    // Caps the id at 512 characters, text at 4,096 and the artwork URL at 8,192. The duration is
    // kept only if the extras hold the key and the value is positive.
    private fun MediaItem.toPersistedItem(): PersistedQueueItem {
        val metadata = mediaMetadata
        return PersistedQueueItem(
            id = mediaId.take(MAX_ID_LENGTH),
            title = formatRestoredQueueTitle(metadata.title?.toString().orEmpty(), metadata.trackNumber).take(MAX_TEXT_LENGTH),
            artist = CatalogueMetadataTextRepair.repair(metadata.artist?.toString().orEmpty()).take(MAX_TEXT_LENGTH),
            album = CatalogueMetadataTextRepair.repair(metadata.albumTitle?.toString().orEmpty()).take(MAX_TEXT_LENGTH),
            artworkUrl = metadata.artworkUri?.toString()?.take(MAX_URL_LENGTH),
            durationMs = metadata.extras
                ?.takeIf { it.containsKey("com.lorratix.streaming.playback.DURATION_MS") }
                ?.getLong("com.lorratix.streaming.playback.DURATION_MS")
                ?.takeIf { it > 0L },
            trackNumber = metadata.trackNumber,
            albumId = metadata.extras?.getString("pristine_album_id"),
            queueEntry = metadata.extras?.getString("pristine_queue_entry"),
            discNumber = metadata.discNumber,
        )
    }

    private fun PersistedQueueItem.toMediaItem(): MediaItem {
        // If parsing the artwork URL fails, the item is left without artwork.
        val artwork = artworkUrl?.let { runCatching { Uri.parse(it) }.getOrNull() }
        val extras = Bundle().apply {
            albumId?.let { putString("pristine_album_id", it) }
            queueEntry?.let { putString("pristine_queue_entry", it) }
            durationMs?.takeIf { it > 0L }?.let { putLong("com.lorratix.streaming.playback.DURATION_MS", it) }
        }
        return MediaItem.Builder()
            .setMediaId(id)
            // This URI is a non-playable restore sentinel, not a stream.
            .setUri("pristine://track/${Uri.encode(id)}")
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(formatRestoredQueueTitle(title, trackNumber))
                    .setArtist(CatalogueMetadataTextRepair.repair(artist))
                    .setAlbumTitle(CatalogueMetadataTextRepair.repair(album))
                    .setTrackNumber(trackNumber)
                    .setDiscNumber(discNumber)
                    .setArtworkUri(artwork)
                    .setExtras(extras)
                    .build(),
            )
            .build()
    }

    // Forcing the current schema version means an older stored version always compares unequal, so
    // restore rewrites it.
    private fun PlaybackSnapshot.withRepairedMetadata(): PlaybackSnapshot {
        val repairedItems = items.map { item ->
            item.copy(
                title = formatRestoredQueueTitle(item.title, item.trackNumber),
                artist = CatalogueMetadataTextRepair.repair(item.artist),
                album = CatalogueMetadataTextRepair.repair(item.album),
            )
        }
        return copy(schemaVersion = CURRENT_SNAPSHOT_SCHEMA_VERSION, items = repairedItems)
    }

    // Any value other than the three known repeat constants becomes REPEAT_MODE_OFF.
    private fun Int.coerceRepeatMode(): Int =
        when (this) {
            Player.REPEAT_MODE_OFF,
            Player.REPEAT_MODE_ALL,
            Player.REPEAT_MODE_ONE,
            -> this
            else -> Player.REPEAT_MODE_OFF
        }

    // Because every parameter has a default, Kotlin generates a no-argument constructor. Gson can
    // use it, so fields missing from the JSON keep these defaults.
    private data class PlaybackSnapshot(
        val schemaVersion: Int = 0,
        val items: List<PersistedQueueItem> = emptyList(),
        val currentIndex: Int = 0,
        val positionMs: Long = 0L,
        val repeatMode: Int = Player.REPEAT_MODE_OFF,
        val shuffleEnabled: Boolean = false,
        val wasEnded: Boolean = false,
    )

    // Items with a blank id are skipped on both save and restore.
    private data class PersistedQueueItem(
        val id: String = "",
        val title: String = "",
        val artist: String = "",
        val album: String = "",
        val artworkUrl: String? = null,
        val durationMs: Long? = null,
        val trackNumber: Int? = null,
        val albumId: String? = null,
        val queueEntry: String? = null,
        val discNumber: Int? = null,
    )

    private companion object {
        const val PREFERENCES_NAME = "pristine_playback_snapshot"
        const val SNAPSHOT_KEY = "queue"
        const val CURRENT_SNAPSHOT_SCHEMA_VERSION = 1
        /**
         * These limits bound the JSON size kept in preferences: queue length, id length, text
         * length and URL length.
         */
        const val MAX_QUEUE_ITEMS = 1_000
        const val MAX_ID_LENGTH = 512
        const val MAX_TEXT_LENGTH = 4_096
        const val MAX_URL_LENGTH = 8_192
    }
}
