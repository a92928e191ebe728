/*
 * Click action that passes its stored playlist to onOpen each time it is invoked.
 */
package com.lorratix.streaming.ui

import com.lorratix.streaming.library.LocalPlaylist

private class PlaylistGridOpenAction(
    private val onOpen: (LocalPlaylist) -> Unit,
    private val playlist: LocalPlaylist
) : () -> Unit {
    override fun invoke() {
        onOpen(playlist)
    }
}
