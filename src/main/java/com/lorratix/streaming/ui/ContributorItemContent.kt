/*
 * Draws one tappable contributor row for a lazy list and a divider under it. Inside the row, a
 * weighted text column sits to the right of the avatar and a 12dp gap.
 */
package com.lorratix.streaming.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.lorratix.streaming.data.CatalogueContributor

/**
 * Contributor row: avatar + name + kind. Tapping calls [onContributor].
 */
@Composable
internal fun LazyItemScope.ContributorItemContent(
    contributor: CatalogueContributor,
    onContributor: (CatalogueContributor) -> Unit,
) {
    // The clickable comes before the padding, so the 13dp of vertical padding is part of the tap
    // area. The lambda passes back the same contributor this row was given.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onContributor(contributor) }
            .padding(vertical = 13.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ContributorAvatar(contributor = contributor)
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives this column all the width left after the avatar and spacer, so a long
        // name wraps or ellipsizes rather than pushing the row wider.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The name is capped at two lines and cut with an ellipsis.
            Text(
                text = contributor.displayName,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Medium,
            )
            // The kind's name property is shown as it is, with no formatting or translation.
            Text(
                text = contributor.kind.name,
                color = pristineTextMuted,
            )
        }
    }
    // The divider sits outside the Row, so it is not clickable and is drawn after every row, the
    // last one included.
    HorizontalDivider(color = pristineDivider)
}
