/*
 * Keeps a label given at construction and draws it as plain text when invoked inside a row.
 */
package com.lorratix.streaming.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class PlaylistNameDialogConfirmText(private val confirmLabel: String) {
    @Composable
    fun RowScope.invoke() {
        Text(confirmLabel)
    }
}
