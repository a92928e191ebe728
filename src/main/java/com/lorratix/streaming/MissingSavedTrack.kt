/*
 * A saved track whose catalogue entry is missing, with its playlist, if any.
 */
package com.lorratix.streaming

import com.lorratix.streaming.library.LibraryTrack

data class MissingSavedTrack(
    val track: LibraryTrack,
    val playlistId: String?,
)
