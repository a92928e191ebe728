/*
 * Click action that opens a menu by setting its shared visibility flag to true.
 */
package com.lorratix.streaming.ui

import androidx.compose.runtime.MutableState

private class PlaylistGridShowMenuAction(
    private val menuState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        menuState.value = true
    }
}
