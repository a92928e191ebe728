/*
 * Pairs an optional summary with notes; hasContent is false only when summary is null and notes is
 * empty.
 */
package com.lorratix.streaming.ui

internal data class AlbumDisplayProse(
    val summary: String?,
    val notes: List<AlbumDisplayNote>,
) {
    val hasContent: Boolean get() = summary != null || notes.isNotEmpty()
}
