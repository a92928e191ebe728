/*
 * Pairs a display label with an icon for one archive path entry.
 */
package com.lorratix.streaming.ui

import androidx.compose.ui.graphics.vector.ImageVector

internal data class ArchivePath(
    val label: String,
    val icon: ImageVector,
)
