/*
 * Builds a play order as indices into a track list. Progression first picks the scope: only the
 * current track, its release, or every track. Shuffle then reorders that scope. The same seed
 * always yields the same order, and with both shuffle modes the current track or its release comes
 * first.
 */
package com.lorratix.streaming.playback

import com.lorratix.streaming.data.Track
import kotlin.random.Random

object PlaybackOrder {
  fun indices(
    tracks: List<Track>,
    current: Int,
    shuffle: PristineShuffle,
    progression: PristineProgression,
    seed: Int,
  ): List<Int> {
    if (tracks.isEmpty()) return emptyList()
    // An out-of-range index is clamped. With 4 tracks, -3 becomes 0 and 10 becomes 3.
    val currentIndex = current.coerceIn(tracks.indices)
    val scope = when (progression) {
      PristineProgression.TRACK, PristineProgression.REPEAT_TRACK -> listOf(currentIndex)
      // Tracks without an album id each get their own key, so they form a one-track scope.
      PristineProgression.ALBUM, PristineProgression.REPEAT_ALBUM -> tracks.indices.filter {
        tracks[it].releaseKey() == tracks[currentIndex].releaseKey()
      }
      PristineProgression.CONTINUOUS -> tracks.indices.toList()
    }
    return when (shuffle) {
      PristineShuffle.OFF -> scope
      // Example: current 2 with scope [0,1,2,3] gives 2 followed by the other three indices in
      // seeded random order.
      PristineShuffle.TRACKS -> listOf(currentIndex) + scope.shuffled(Random(seed)).filterNot { it == currentIndex }
      PristineShuffle.ALBUMS -> {
        val groups = scope.groupBy { tracks[it].releaseKey() }
        val currentGroup = tracks[currentIndex].releaseKey()
        // Only the other release groups are shuffled; the current release always leads.
        val groupOrder = listOf(currentGroup) + groups.keys.filterNot { it == currentGroup }.shuffled(Random(seed))
        groupOrder.flatMap { group ->
          val items = groups[group].orEmpty()
          // Sort within a release only when disc numbers exist or track numbers are complete and unique.
          if (items.any { tracks[it].discNumber != null } ||
            (items.all { tracks[it].trackNumber != null } && items.map { tracks[it].trackNumber }.distinct().size == items.size)
          ) {
            // A missing disc sorts as disc 1 and a missing track number sorts last. Equal keys
            // fall back to list index order.
            items.sortedWith(compareBy<Int> { tracks[it].discNumber ?: 1 }.thenBy { tracks[it].trackNumber ?: Int.MAX_VALUE }.thenBy { it })
          } else {
            items
          }
        }
      }
    }
  }
}
