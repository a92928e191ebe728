package com.lorratix.streaming.ui

import androidx.compose.runtime.MutableState

// Nested lambda class from PlaylistGrid.
private class PlaylistGridShowMenuAction(
    private val menuState: MutableState<Boolean>
) : () -> Unit {
    /**
     * Opens the dropdown menu for one playlist tile.
     */
    override fun invoke() {
        menuState.value = true
    }
}
