/*
 * Turns a per-track key function into an index-based one by looking up items[index]; an
 * out-of-range index throws.
 */
package com.lorratix.streaming.ui

import com.lorratix.streaming.library.LibraryTrack

internal class FavouriteTracksKeyAt(
    private val key: (LibraryTrack) -> Any,
    private val items: List<LibraryTrack>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
