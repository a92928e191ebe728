package com.lorratix.streaming.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable

/**
 * Adds a single lazy list item that hosts the supplied settings content unchanged.
 */
private fun LazyListScope.helpHomeSettingsIntro(settings: @Composable () -> Unit) {
    item { settings() }
}
