/*
 * Fills the forward button of the first-run introduction. On the last step it shows a check icon
 * before a label for starting to listen; on every other step it shows a Next label followed by a
 * forward arrow.
 */
package com.lorratix.streaming.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorratix.streaming.help.IntroductionStep
import com.lorratix.streaming.i18n.tr

@Composable
internal fun FirstRunNavButtonContent(
    scope: RowScope,
    steps: List<IntroductionStep>,
    pageState: MutableIntState,
) = with(scope) {
    // The page state is only read here, never changed. With three steps, lastIndex is 2, so page 2
    // gets the start label and pages 0 and 1 get Next.
    val isLast = pageState.intValue == steps.lastIndex
    if (isLast) {
        Icon(Icons.Default.Check, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text(tr("Start listening"))
    } else {
        Text(tr("Next"))
        Spacer(Modifier.width(8.dp))
        Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null)
    }
}
