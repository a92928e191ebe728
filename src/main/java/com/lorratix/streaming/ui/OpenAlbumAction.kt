/*
 * No-argument callable that binds one album, so each call passes it to the open callback.
 */
package com.lorratix.streaming.ui

import com.lorratix.streaming.library.LibraryAlbum

private class OpenAlbumAction(
    private val onOpen: (LibraryAlbum) -> Unit,
    private val album: LibraryAlbum,
) : () -> Unit {
    override fun invoke() {
        onOpen(album)
    }
}
