package com.lorratix.streaming.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorratix.streaming.data.Album

@Composable
fun SectionHeading(
    title: String,
    body: String? = null,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null
) {
    // Bottom alignment lines the button up with the subtitle, or with the title when there is no
    // subtitle.
    Row(
        Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Bottom
    ) {
        // The weight lets the text column take all width the button leaves, so the button stays at
        // the right edge.
        Column(Modifier.weight(1f)) {
            Text(title, color = pristineIvory, style = MaterialTheme.typography.headlineSmall)
            if (body != null) {
                Text(body, color = pristineTextMuted, style = MaterialTheme.typography.bodySmall)
            }
        }
        // The button appears only when both a label and a callback are given; a label without a
        // callback shows nothing.
        if (actionLabel != null && onAction != null) {
            TextButton(onClick = onAction, contentPadding = PaddingValues(horizontal = 8.dp, vertical = 5.dp)) {
                Text(actionLabel, color = pristineGoldMuted, style = MaterialTheme.typography.labelMedium)
                Spacer(Modifier.width(3.dp))
                // No content description, because the label text already names the action.
                Icon(Icons.AutoMirrored.Rounded.ArrowForward, null, Modifier.size(15.dp), tint = pristineGoldMuted)
            }
        }
    }
}

@Composable
internal fun NewAtPristineCard(album: Album, width: Dp, onOpen: () -> Unit) {
    Column(Modifier.width(width).clickable(role = Role.Button, onClick = onOpen)) {
        ArchiveTileArtwork(album.artworkUrl, null, Modifier.fillMaxWidth().aspectRatio(1f))
        Spacer(Modifier.height(8.dp))
        Text(album.title, color = pristineIvory, fontFamily = pristineEditorialFontFamily, fontSize = 16.sp, lineHeight = 20.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        // A blank artist drops this line, so cards can differ in height.
        if (album.artist.isNotBlank()) Text(album.artist, color = pristineTextMuted, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
