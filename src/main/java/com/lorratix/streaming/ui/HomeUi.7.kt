package com.lorratix.streaming.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Groups
import androidx.compose.material.icons.rounded.LibraryMusic
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.SortByAlpha
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lorratix.streaming.i18n.tr

// "Explore the archive" section: a heading and a row of tappable archive tiles.
@Composable
internal fun ExploreTheArchive(onExplore: () -> Unit) {
    /**
     * Labels are translated when the list is built, which happens again on each recomposition.
     * "A–Z" skips tr and shows verbatim in every locale.
     */
    val paths = listOf(
        ArchivePath(tr("Composers"), Icons.Rounded.Person),
        ArchivePath(tr("Artists"), Icons.Rounded.LibraryMusic),
        ArchivePath(tr("Ensembles"), Icons.Rounded.Groups),
        ArchivePath("A–Z", Icons.Rounded.SortByAlpha)
    )
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        SectionHeading(tr("Explore the archive"))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // All four tiles call the same argument-less onExplore, so the caller is never told
            // which tile was tapped.
            paths.forEach { path ->
                Surface(
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 78.dp)
                        .clickable(role = Role.Button, onClick = onExplore)
                        .semantics {
                            // This description replaces what a screen reader would announce for
                            // the whole tile. It reads as "Browse" plus the label, and the icon
                            // adds nothing because its description is null.
                            contentDescription = tr("Browse %1\$s", path.label)
                        },
                    shape = RoundedCornerShape(6.dp),
                    color = pristineSurface,
                    contentColor = pristineIvory,
                    border = BorderStroke(0.5.dp, pristineDivider)
                ) {
                    Column(
                        modifier = Modifier.padding(horizontal = 4.dp, vertical = 11.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(
                            imageVector = path.icon,
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = pristineGold
                        )
                        Spacer(Modifier.height(7.dp))
                        // Up to two lines let longer translated labels wrap. With Top alignment, a
                        // wrapped tile can grow taller than its neighbours, and the 78dp minimum
                        // keeps short ones from shrinking.
                        Text(
                            text = path.label,
                            color = pristineIvory,
                            style = MaterialTheme.typography.labelMedium,
                            textAlign = TextAlign.Center,
                            maxLines = 2
                        )
                    }
                }
            }
        }
    }
}
