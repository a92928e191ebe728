/*
 * Draws the button that empties the Help search. A tap sends an empty string through
 * onQueryChange, and the caller is left to clear the query it stores.
 */
package com.lorratix.streaming.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import com.lorratix.streaming.i18n.tr

@Composable
internal fun HelpSearchClearIcon(
    onQueryChange: (String) -> Unit,
) {
    IconButton(onClick = { onQueryChange("") }) {
        clearSearchIcon()
    }
}

@Composable
private fun clearSearchIcon() = Icon(Icons.Default.Close, contentDescription = tr("Clear Help search"))
