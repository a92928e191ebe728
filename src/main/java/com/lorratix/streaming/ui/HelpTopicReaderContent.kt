/*
 * Renders the top of a help topic reader as one lazy list item: a back row, then the topic's title
 * and summary, then a divider. HelpTopicHeader builds a HelpTopicReaderContent from the topic and
 * the back callback and calls its Content extension. The callback reaches the icon button
 * unchanged, and the wrapper keeps no state beyond those two values.
 */
package com.lorratix.streaming.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lorratix.streaming.help.HelpTopic
import com.lorratix.streaming.i18n.tr

private class HelpTopicReaderContent(
    private val topic: HelpTopic,
    private val onBack: () -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The row is at least 56 dp tall even when the icon and label are shorter. Its children
        // are packed from the start and centred vertically.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 56.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A tap calls onBack directly. The icon's content description is the only spoken label
            // the button has, because the text beside it is outside the button.
            IconButton(onClick = onBack) {
                Icon(
                    imageVector = Icons.Default.ChevronLeft,
                    contentDescription = tr("Back to Help topics"),
                    tint = pristineTextMuted,
                )
            }
            // A fixed label, passed through tr, shown in the small label style with 1.7 sp of
            // extra letter spacing.
            Text(
                tr("HELP & GUIDE"),
                color = pristineGold,
                style = MaterialTheme.typography.labelSmall,
                letterSpacing = 1.7.sp,
            )
        }
        // The title is marked as a heading for accessibility and sits 9 dp below the back row.
        Text(
            topic.title,
            modifier = Modifier
                .padding(top = 9.dp)
                .semantics { heading() },
            style = MaterialTheme.typography.headlineLarge,
        )
        // The summary is shown 6 dp under the title in the muted colour.
        Text(
            topic.summary,
            modifier = Modifier.padding(top = 6.dp),
            color = pristineTextMuted,
            style = MaterialTheme.typography.bodyLarge,
        )
        // The divider sits 18 dp below the summary and closes the header.
        HorizontalDivider(
            modifier = Modifier.padding(top = 18.dp),
            color = pristineDivider,
        )
    }
}

@Composable
internal fun LazyItemScope.HelpTopicHeader(topic: HelpTopic, onBack: () -> Unit) =
    with(HelpTopicReaderContent(topic, onBack)) { Content() }
