/*
 * Draws a gold filled heart for one track, with a translated accessibility description that names
 * the track title.
 */
package com.lorratix.streaming.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.lorratix.streaming.i18n.tr
import com.lorratix.streaming.library.LibraryTrack

internal class FavouriteTrackIcon(private val track: LibraryTrack) {
    @Composable
    operator fun invoke() {
        Icon(
            Icons.Default.Favorite,
            contentDescription = tr("Remove %1\$s from favourites", track.title),
            tint = pristineGold
        )
    }
}
