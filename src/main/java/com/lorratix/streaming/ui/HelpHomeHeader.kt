/*
 * Builds the top of the Help home screen as one column: a brand row with an optional close button,
 * the catalogue's title and introduction, a search field and a button that reopens the
 * introduction. The search field is controlled: it shows the query passed in and reports each edit
 * through onQueryChange. The caller therefore holds the query and must pass the new value back for
 * typed text to appear. Small private helpers build the icons and labels, and each of them runs
 * its text through tr.
 */
package com.lorratix.streaming.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorratix.streaming.help.HelpCatalogue
import com.lorratix.streaming.i18n.tr

@Composable
internal fun HelpHomeSearchBar(
    catalogue: HelpCatalogue,
    query: String,
    onQueryChange: (String) -> Unit,
    onShowIntroduction: () -> Unit,
    onClose: (() -> Unit)?,
) {
    Column {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // A weight of 1f gives this label all the width that is left, which pushes the close
            // button to the right edge of the row.
            Text(
                "PRISTINE",
                modifier = Modifier.weight(1f),
                color = pristineGold,
                style = MaterialTheme.typography.labelSmall,
                letterSpacing = 2.2.sp,
            )
            // When onClose is null, no button is drawn and the row holds only the label.
            onClose?.let { close ->
                IconButton(onClick = close) {
                    closeIcon()
                }
            }
        }
        Text(
            catalogue.title,
            style = MaterialTheme.typography.headlineLarge,
            modifier = Modifier.padding(top = 5.dp).semantics { heading() },
        )
        Text(
            catalogue.introduction,
            modifier = Modifier.padding(top = 8.dp),
            style = MaterialTheme.typography.bodyLarge,
            color = pristineTextMuted,
        )
        OutlinedTextField(
            value = query,
            onValueChange = onQueryChange,
            label = { searchFieldLabel() },
            placeholder = { searchFieldPlaceholder() },
            leadingIcon = { searchFieldIcon() },
            // The clear button only exists while there is something to clear.
            trailingIcon = if (query.isBlank()) null else {
                { HelpSearchClearIcon(onQueryChange) }
            },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(top = 18.dp),
        )
        TextButton(onClick = onShowIntroduction, modifier = Modifier.padding(top = 6.dp)) {
            introductionButtonLabel()
        }
    }
}

/**
 * The close icon gets a content description because it is the only content of its button. The
 * search icon gets null, since the field's label already names the field.
 */
@Composable
private fun closeIcon() = Icon(Icons.Default.Close, contentDescription = tr("Close Help & Guide"), tint = pristineTextMuted)

@Composable
private fun searchFieldLabel() = Text(tr("Search the guide"))

@Composable
private fun searchFieldPlaceholder() = Text(tr("Try offline, FLAC, playlist or queue"))

@Composable
private fun searchFieldIcon() = Icon(Icons.Default.Search, contentDescription = null)

@Composable
private fun introductionButtonLabel() = Text(tr("Show the quick introduction"), style = MaterialTheme.typography.labelLarge)
