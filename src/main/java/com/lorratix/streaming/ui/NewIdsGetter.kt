/*
 * Function object that returns an album's id.
 */
package com.lorratix.streaming.ui

import com.lorratix.streaming.data.Album

internal object NewIdsGetter : (Album) -> String {
    override fun invoke(album: Album): String = album.id
}
