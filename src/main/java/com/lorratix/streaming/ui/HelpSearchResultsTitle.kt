/*
 * Shows the heading above Help search results and switches to a no-match message when the result
 * list is empty. Heading semantics let accessibility services find it.
 */
package com.lorratix.streaming.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.lorratix.streaming.help.HelpSearchResult
import com.lorratix.streaming.i18n.tr

@Composable
internal fun HelpHomeResultsLabel(results: List<HelpSearchResult>) {
    // Only emptiness is checked, so one result and many results get the same label.
    Text(
        if (results.isEmpty()) tr("No matching guide topics") else tr("Search results"),
        color = pristineGold,
        style = MaterialTheme.typography.titleLarge,
        modifier = Modifier.padding(top = 9.dp).semantics { heading() },
    )
}
