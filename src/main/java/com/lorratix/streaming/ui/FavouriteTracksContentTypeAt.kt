/*
 * Turns a per-track content-type function into an index-based one by looking up items[index]; an
 * out-of-range index throws.
 */
package com.lorratix.streaming.ui

import com.lorratix.streaming.library.LibraryTrack

internal class FavouriteTracksContentTypeAt(
    private val contentType: (LibraryTrack) -> Any?,
    private val items: List<LibraryTrack>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
