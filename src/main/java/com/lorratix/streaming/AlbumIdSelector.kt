/*
 * Maps an album to its id, as a reusable single-argument function object.
 */
package com.lorratix.streaming

import com.lorratix.streaming.data.Album

internal object AlbumIdSelector : Function1<Album, String> {
    override fun invoke(album: Album): String {
        return album.id
    }
}
