package com.lorratix.streaming.ui

import androidx.compose.runtime.MutableState

// Nested lambda class from PlaylistGrid.
private class PlaylistGridHideMenuAction(
    private val menuState: MutableState<Boolean>
) : () -> Unit {
    /**
     * Closes the menu, for example on dismiss, without deleting.
     */
    override fun invoke() {
        menuState.value = false
    }
}
