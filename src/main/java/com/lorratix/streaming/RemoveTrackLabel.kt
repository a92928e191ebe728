/*
 * Renders the label for removing a missing saved track: playlist wording when the track has a
 * playlist id, Library wording otherwise.
 */
package com.lorratix.streaming

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lorratix.streaming.i18n.tr

internal class RemoveTrackLabel(private val missing: MissingSavedTrack) {
    @Composable
    fun RowScope.Content() = Text(
        tr(if (missing.playlistId != null) "Remove from playlist" else "Remove from Library"),
    )
}
