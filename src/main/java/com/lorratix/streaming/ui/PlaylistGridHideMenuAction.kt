/*
 * Click action that closes a menu by setting its shared visibility flag to false.
 */
package com.lorratix.streaming.ui

import androidx.compose.runtime.MutableState

private class PlaylistGridHideMenuAction(
    private val menuState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        menuState.value = false
    }
}
