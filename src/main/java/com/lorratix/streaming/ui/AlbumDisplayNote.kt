package com.lorratix.streaming.ui

/**
 * A compact displayable note block.
 */
internal data class AlbumDisplayNote(
    val id: String,
    val label: String,
    val content: String,
)
