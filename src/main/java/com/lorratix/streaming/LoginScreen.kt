/*
 * Lays out the signed-out screen as a centred, scrollable column over the ink background. The
 * column holds the brand text, an optional error banner the user can dismiss, a sign-in button or
 * a progress spinner, a help link and the settings panel. The screen keeps no state of its own.
 * Loading and error come from the caller, and every button only calls the matching callback, so
 * the caller decides what sign-in, help and dismissal do.
 */
package com.lorratix.streaming

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorratix.streaming.i18n.tr
import com.lorratix.streaming.ui.SettingsPanel
import com.lorratix.streaming.ui.pristineGold
import com.lorratix.streaming.ui.pristineInk
import com.lorratix.streaming.ui.pristineTextMuted

// Signed-out screen: the brand, sign-in, help, and the language and appearance settings.
@Composable
fun LoginScreen(
    loading: Boolean,
    error: String?,
    onDismissError: () -> Unit,
    onSignIn: () -> Unit,
    onHelp: () -> Unit,
) {
    // The full-screen box paints the background edge to edge, while safeDrawingPadding keeps the
    // content clear of the system bars and display cutouts.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(pristineInk)
            .safeDrawingPadding(),
        contentAlignment = Alignment.Center
    ) {
        // The column is capped at 520dp so it stays narrow on wide screens, and it scrolls so
        // every control can still be reached on short or landscape screens.
        Column(
            modifier = Modifier
                .widthIn(max = 520.dp)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(28.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The brand word is not translated, unlike the other strings here, which all go
            // through tr.
            Text(
                text = "PRISTINE",
                color = pristineGold,
                style = MaterialTheme.typography.labelMedium,
                letterSpacing = 2.4.sp
            )
            // Marked as a heading in the semantics tree, so screen readers can jump straight to
            // it.
            Text(
                text = tr("Private high-fidelity streaming"),
                style = MaterialTheme.typography.headlineLarge,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .padding(top = 10.dp)
                    .semantics { heading() }
            )
            Text(
                text = tr("Main catalogue · FLAC first, MP3 fallback"),
                color = pristineTextMuted,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 10.dp)
            )
            // The banner is shown only while error is non-null. Done only calls onDismissError, so
            // the banner stays until the caller clears the error.
            error?.let { message ->
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 24.dp),
                    shape = RoundedCornerShape(10.dp),
                    color = MaterialTheme.colorScheme.errorContainer,
                    contentColor = MaterialTheme.colorScheme.onErrorContainer
                ) {
                    Row(
                        modifier = Modifier.padding(start = 16.dp, top = 6.dp, end = 6.dp, bottom = 6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Weight 1 gives a long message the remaining width to wrap in, which
                        // keeps the Done button visible at the end of the row.
                        Text(message, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
                        TextButton(onClick = onDismissError) { Text(tr("Done")) }
                    }
                }
            }
            // While signing in, the progress indicator takes the button's place, so a second
            // sign-in cannot start.
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier.padding(top = 30.dp),
                    color = pristineGold,
                    strokeWidth = 2.dp
                )
            } else {
                // The minimum height of 54dp keeps the main action a large touch target.
                Button(
                    onClick = onSignIn,
                    modifier = Modifier
                        .padding(top = 30.dp)
                        .fillMaxWidth()
                        .heightIn(min = 54.dp)
                ) {
                    Text(tr("Continue with Pristine Classical"), style = MaterialTheme.typography.labelLarge)
                }
            }
            // Help sits outside the loading branch, so it stays available while sign-in is in
            // progress.
            TextButton(onClick = onHelp, modifier = Modifier.padding(top = 14.dp)) {
                Text(tr("Help & Guide"))
            }
            // The settings button opens the language and appearance dialog.
            SettingsPanel()
        }
    }
}
