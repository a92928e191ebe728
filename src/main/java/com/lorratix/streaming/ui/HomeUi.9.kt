package com.lorratix.streaming.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorratix.streaming.i18n.tr

// Message and action button shown when the album catalogue has no entries; a null
// message falls back to the default text.
@Composable
internal fun EmptyCatalogue(error: String?, onRetry: () -> Unit) {
	Column(
		modifier = Modifier.fillMaxWidth().padding(vertical = 54.dp),
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.CenterHorizontally,
	) {
		// Only the fallback text goes through tr; a message supplied by the caller is shown
		// unchanged.
		Text(error ?: tr("The catalogue is presently empty"), color = pristineTextMuted, style = MaterialTheme.typography.bodyMedium)
		// The label reads "Retry" whatever the message, and onRetry runs on every tap, including
		// repeated ones.
		TextButton(onClick = onRetry) { Text(tr("Retry"), color = pristineGold) }
	}
}
