/*
 * Callable that hides a menu by setting its shared visibility flag to false.
 */
package com.lorratix.streaming.ui

import androidx.compose.runtime.MutableState

private class CloseMenuAction(
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menu.value = false
    }
}
