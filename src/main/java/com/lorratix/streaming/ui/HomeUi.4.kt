package com.lorratix.streaming.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.GraphicEq
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorratix.streaming.i18n.tr

// Card that lets the user resume the current or last item, with artwork, labels and a play button.
@Composable
internal fun ContinueListeningFeature(
    trackTitle: String,
    artistName: String,
    artworkUrl: String?,
    isPlaying: Boolean,
    expanded: Boolean,
    onOpen: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        SectionHeading(tr("Continue listening"))
        // The whole card is one button whose accessibility label comes from the title. That is why
        // every icon inside passes a null contentDescription.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(role = Role.Button, onClick = onOpen)
                .semantics { contentDescription = tr("Open now playing: %1\$s", trackTitle) },
            shape = RoundedCornerShape(8.dp),
            color = pristineSurface,
            contentColor = pristineIvory,
            border = BorderStroke(0.5.dp, pristineDivider),
        ) {
            Box {
                // matchParentSize takes the size of the Row without joining its measurement, so
                // the gradient never changes the card's height. It is declared first, so it draws
                // behind the content.
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .background(
                            Brush.horizontalGradient(
                                listOf(
                                    pristineGold.copy(alpha = 0.09f),
                                    Color.Transparent,
                                    pristineSurfaceBright.copy(alpha = 0.34f),
                                ),
                            ),
                        ),
                )
                // Expanded mode raises the padding from 10dp to 14dp. It also enlarges the artwork
                // from 112dp to 138dp and the gap after it from 14dp to 20dp.
                Row(
                    modifier = Modifier.padding(if (expanded) 14.dp else 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    ArchiveArtwork(
                        artworkUrl,
                        null,
                        Modifier.size(if (expanded) 138.dp else 112.dp),
                    )
                    Spacer(Modifier.width(if (expanded) 20.dp else 14.dp))
                    // Weight 1f gives this column only the width left after the artwork and the
                    // 48dp circle. Long titles therefore ellipsize instead of pushing the circle
                    // off the card.
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                        Text(
                            text = if (isPlaying) tr("NOW PLAYING") else tr("CONTINUE LISTENING"),
                            style = MaterialTheme.typography.labelSmall,
                            color = pristineGold,
                            letterSpacing = 1.35.sp,
                        )
                        Spacer(Modifier.height(5.dp))
                        // The expanded layout uses the larger headlineMedium and so allows 2
                        // lines. The compact layout's smaller headlineSmall allows 3.
                        Text(
                            text = trackTitle,
                            maxLines = if (expanded) 2 else 3,
                            overflow = TextOverflow.Ellipsis,
                            style = if (expanded) MaterialTheme.typography.headlineMedium else MaterialTheme.typography.headlineSmall,
                        )
                        // A blank subtitle skips its spacer as well, so no empty 5dp gap is left
                        // under the title.
                        if (artistName.isNotBlank()) {
                            Spacer(Modifier.height(5.dp))
                            Text(
                                text = artistName,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis,
                                style = MaterialTheme.typography.bodySmall,
                                color = pristineTextMuted,
                            )
                        }
                        Spacer(Modifier.height(10.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Both this icon and the circle's icon show GraphicEq while playing
                            // and PlayArrow otherwise. Keep them in step with the label text.
                            Icon(
                                imageVector = if (isPlaying) {
                                    Icons.Rounded.GraphicEq
                                } else {
                                    Icons.Rounded.PlayArrow
                                },
                                contentDescription = null,
                                tint = pristineGold,
                                modifier = Modifier.size(18.dp),
                            )
                            Spacer(Modifier.width(6.dp))
                            Text(
                                text = if (isPlaying) {
                                    tr("Open player")
                                } else {
                                    tr("Resume")
                                },
                                style = MaterialTheme.typography.labelLarge,
                                color = pristineGold,
                            )
                        }
                    }
                    // This circle has no click handler of its own. A tap on it reaches the
                    // Surface's onClick like a tap anywhere else on the card.
                    Box(
                        modifier = Modifier
                            .size(48.dp)
                            .background(pristineGold, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            if (isPlaying) Icons.Rounded.GraphicEq else Icons.Rounded.PlayArrow,
                            contentDescription = null,
                            tint = pristineInk,
                        )
                    }
                }
            }
        }
    }
}
