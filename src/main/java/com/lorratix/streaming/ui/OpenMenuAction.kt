/*
 * Callable that shows a menu by setting its shared visibility flag to true.
 */
package com.lorratix.streaming.ui

import androidx.compose.runtime.MutableState

private class OpenMenuAction(
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menu.value = true
    }
}
