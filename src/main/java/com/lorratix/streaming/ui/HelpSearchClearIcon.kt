package com.lorratix.streaming.ui

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun HelpSearchClearIcon(
    onQueryChange: (String) -> Unit,
) {
    // Clearing reports an empty query through the same callback the text field uses, so no
    // separate clear path exists.
    IconButton(onClick = { onQueryChange("") }) {
        clearSearchIcon()
    }
}
