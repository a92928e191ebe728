package com.lorratix.streaming.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorratix.streaming.i18n.tr

/*
 * Archive masthead: a brand line with a divider. Without the flag it shows an
 * icon button; with it, a title block and a clickable card sit below.
 */
@Composable
internal fun ArchiveMasthead(expanded: Boolean, onSearch: () -> Unit) {
    Column(
        verticalArrangement = Arrangement.spacedBy(if (expanded) 8.dp else 5.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "PRISTINE",
                color = pristineGold,
                fontSize = if (expanded) 12.sp else 13.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = if (expanded) 3.2.sp else 4.sp,
            )
            Spacer(Modifier.width(14.dp))
            // The weight makes the divider take whatever row width the brand text, the 14dp spacer
            // and, outside expanded mode, the 48dp button leave over, so it stretches with screen
            // width.
            HorizontalDivider(
                modifier = Modifier.weight(1f),
                color = pristineGoldMuted.copy(alpha = 0.7f),
            )
            // Only one search entry shows at a time: this button outside expanded mode, the card
            // below in expanded mode. Both call onSearch.
            if (!expanded) {
                IconButton(
                    onClick = onSearch,
                    modifier = Modifier.size(48.dp),
                ) {
                    Icon(imageVector = Icons.Filled.Search, contentDescription = null)
                }
            }
        }
        if (expanded) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight gives the title block the width left after the 24dp spacer and the
                // card (220–280dp), so long text wraps instead of pushing the card off the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = tr("The Pristine Archive"),
                        color = pristineIvory,
                        style = MaterialTheme.typography.displaySmall,
                    )
                    Text(
                        text = tr("Historic recordings, carefully restored for a new generation of listeners."),
                        color = pristineTextMuted,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                Spacer(Modifier.width(24.dp))
                // The 24dp corner radius is half the 48dp height, which gives the card fully
                // rounded ends. Role.Button makes accessibility services report it as a button.
                Surface(
                    modifier = Modifier
                        .widthIn(min = 220.dp, max = 280.dp)
                        .height(48.dp)
                        .clickable(role = Role.Button, onClick = onSearch),
                    shape = RoundedCornerShape(24.dp),
                    color = pristineSurface,
                    contentColor = pristineTextMuted,
                    border = BorderStroke(0.5.dp, pristineDivider),
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Icon(imageVector = Icons.Filled.Search, contentDescription = null)
                    }
                }
            }
        }
    }
}
