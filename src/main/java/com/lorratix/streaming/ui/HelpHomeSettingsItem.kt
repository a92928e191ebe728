package com.lorratix.streaming.ui

import androidx.compose.runtime.Composable

/**
 * Hosts the supplied settings content unchanged at the top of the Help home list.
 */
@Composable
internal fun HelpHomeHeader(content: @Composable () -> Unit) {
    content()
}
