/*
 * Lays out the app's top-level frame: on expanded-width windows a side rail and a listening pane
 * sit beside the content, and on narrower windows a mini player and a bottom tab bar overlay the
 * content's bottom edge. PristineAppShell publishes onDestination through
 * LocalAppDestinationHandler so nested screens can navigate without having the callback threaded
 * through them. Both the rail and the bottom bar walk AppDestination.entries, mark the entry equal
 * to the current destination as selected and send taps back through onDestination. The shell keeps
 * no navigation state of its own. The account control, expired-session notice and sign-out dialog
 * route clicks to caller callbacks and pass visible strings through tr.
 */
package com.lorratix.streaming.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.window.core.layout.WindowWidthSizeClass
import com.lorratix.streaming.AccountAccess
import com.lorratix.streaming.i18n.tr
import kotlin.ranges.coerceAtLeast

/** Destination handler provided by [PristineAppShell]; a no-op outside the shell. */
val LocalAppDestinationHandler: ProvidableCompositionLocal<(AppDestination) -> Unit> =
    staticCompositionLocalOf { {} }

/**
 * Stateless frame: the caller owns the current destination and must feed the new value back in
 * after onDestination fires, or the selection highlight never moves.
 */
@Composable
fun PristineAppShell(
    destination: AppDestination,
    onDestination: (AppDestination) -> Unit,
    miniPlayer: @Composable (wideLayout: Boolean) -> Unit,
    access: AccountAccess? = AccountAccess.SignedIn,
    onAccount: (() -> Unit)? = {},
    content: @Composable () -> Unit,
) {
    // The provider wraps both content and miniPlayer, so anything composed inside the shell reads
    // onDestination rather than the no-op default.
    CompositionLocalProvider(LocalAppDestinationHandler provides onDestination) {
        // Read on every composition, so resizing or rotating the window recomposes the shell into
        // the other layout.
        val widthClass = currentWindowAdaptiveInfo().windowSizeClass.windowWidthSizeClass
        Box(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxSize()) {
                // Only EXPANDED gets the rail; COMPACT and MEDIUM both fall through to the bottom
                // layout.
                if (widthClass == WindowWidthSizeClass.EXPANDED) {
                    // A null access falls back to SignedIn and a null onAccount to a no-op, so
                    // passing null still shows the account control rather than hiding it.
                    PristineNavigationRail(
                        destination,
                        onDestination,
                        access ?: AccountAccess.SignedIn,
                        onAccount ?: {},
                    )
                    TabletListeningPane(miniPlayer)
                }
                // weight(1f) gives content whatever width is left: on a 1000dp expanded window
                // that is 1000 - 112 (rail) - 340 (pane) = 548dp, while on narrower windows it is
                // the full width.
                Box(Modifier.weight(1f).fillMaxHeight()) { content() }
            }
            // This column is drawn in the outer Box on top of the Row, so content is not inset for
            // it and must leave room at its own bottom.
            if (widthClass != WindowWidthSizeClass.EXPANDED) {
                Column(
                    Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth(),
                ) {
                    // The mini player sits directly above the tab bar; it receives false here, and
                    // the tablet pane passes false as well.
                    miniPlayer(false)
                    PristineBottomNavigation(destination, onDestination)
                }
            }
        }
    }
}

@Composable
private fun PristineNavigationRail(
    destination: AppDestination,
    onDestination: (AppDestination) -> Unit,
    account: AccountAccess,
    onAccount: () -> Unit,
) {
    // navigationBarsPadding keeps the rail's lower items, including the account control, clear of
    // the system navigation bar.
    Surface(
        Modifier.width(112.dp).fillMaxHeight().navigationBarsPadding(),
        color = pristineSurface,
        contentColor = pristineIvory,
    ) {
        // selectableGroup lets accessibility services treat the destination tabs below as one set.
        Column(
            Modifier
                .fillMaxSize()
                .border(0.5.dp, pristineDivider)
                .selectableGroup(),
        ) {
            Text(
                "PRISTINE",
                Modifier.padding(start = 18.dp, top = 27.dp, bottom = 28.dp),
                color = pristineGold,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 2.1.sp,
            )
            // Keying remember on onDestination and entry keeps each click lambda's identity stable
            // between recompositions, so RailDestination is not recomposed just because a new
            // lambda was created.
            AppDestination.entries.forEach { entry ->
                val selected = entry == destination
                val selectDestination = remember(onDestination, entry) {
                    { onDestination(entry) }
                }
                RailDestination(entry, selected, selectDestination)
            }
            // The weighted spacer pushes the account control, divider and monogram to the bottom
            // of the rail.
            Spacer(Modifier.weight(1f))
            AccountControl(
                account,
                onAccount,
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 6.dp, vertical = 8.dp)
                    .testTag("rail-account-control"),
                stacked = true,
            )
            Box(Modifier.padding(horizontal = 26.dp).fillMaxWidth().height(1.dp).background(pristineGoldMuted))
            Text(
                "P",
                Modifier.align(Alignment.CenterHorizontally).padding(vertical = 20.dp),
                color = pristineGold,
                fontSize = 26.sp,
                fontFamily = pristineEditorialFontFamily,
            )
        }
    }
}

@Composable
internal fun AccountControl(
    account: AccountAccess,
    onAccount: () -> Unit,
    modifier: Modifier = Modifier,
    stacked: Boolean = false,
) {
    // Remembered per account value; the control announces the translated account.label as its
    // state while the visible text shows account.action.
    val accountState = remember<SemanticsPropertyReceiver.() -> Unit>(account) {
        { stateDescription = tr(account.label) }
    }
    // heightIn(min = 48.dp) keeps a touch target of at least 48dp even when the stacked text is
    // short.
    TextButton(
        onClick = onAccount,
        modifier = modifier
            .heightIn(min = 48.dp)
            .semantics(mergeDescendants = false, properties = accountState),
    ) {
        // The rail passes stacked = true for an icon-over-label layout; other callers get icon and
        // text side by side. Icons carry no content description because the text already names the
        // action.
        if (stacked) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(Icons.Default.PersonOutline, null, Modifier.size(22.dp))
                Text(tr(account.action), Modifier.padding(top = 4.dp), textAlign = TextAlign.Center, style = MaterialTheme.typography.labelMedium)
            }
        } else {
            Icon(Icons.Default.PersonOutline, null, Modifier.size(20.dp))
            Spacer(Modifier.width(8.dp))
            Text(tr(account.action))
        }
    }
}

/** Inline notice for an expired session, offering a sign-in action. */
@Composable
internal fun SessionRecoveryNotice(onSignIn: () -> Unit) {
    Surface(Modifier.fillMaxWidth().testTag("session-recovery"), color = pristineSurface) {
        Column(Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) {
            Text(
                tr("Your Pristine session has expired. Please sign in again."),
                style = MaterialTheme.typography.bodyMedium,
            )
            // Tapping only invokes onSignIn; the notice stays on screen until the caller stops
            // composing it.
            TextButton(onClick = onSignIn) { Text(tr("Sign in")) }
        }
    }
}

@Composable
internal fun SignOutConfirmation(onDismiss: () -> Unit, onConfirm: () -> Unit) {
    // A back press or outside tap calls onDismiss just like Cancel, and neither button closes the
    // dialog itself, so the caller must stop composing it after either callback.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm) { Text(tr("Sign out")) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(tr("Cancel")) } },
        title = { Text(tr("Sign out of Pristine?")) },
    )
}

@Composable
private fun RailDestination(destination: AppDestination, selected: Boolean, onClick: () -> Unit) {
    // Gold for the selected entry, muted text for the rest, applied to both icon and label.
    val content = if (selected) pristineGold else pristineTextMuted
    // Null when unselected, so the semantics block below sets no state description at all for
    // unselected entries.
    val stateLabel = remember(selected) { if (selected) "Selected" else null }
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 58.dp)
            .background(if (selected) pristineGold.copy(alpha = .075f) else Color.Transparent)
            .selectable(selected = selected, onClick = onClick, role = Role.Tab)
            .semantics(mergeDescendants = false) { stateLabel?.let { stateDescription = tr(it) } }
            .padding(end = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 3dp indicator strip is drawn transparent when unselected so every icon keeps the
        // same horizontal offset.
        Box(Modifier.width(3.dp).height(28.dp).background(if (selected) pristineGold else Color.Transparent))
        Icon(
            destination.icon,
            null,
            Modifier.padding(start = 13.dp).size(20.dp),
            tint = content,
        )
        Text(destination.label, Modifier.padding(start = 10.dp), color = content, style = MaterialTheme.typography.labelMedium)
    }
}

@Composable
private fun TabletListeningPane(miniPlayer: @Composable (wideLayout: Boolean) -> Unit) {
    // Fixed at 340dp and translucent over the app background, unlike the opaque rail.
    Surface(Modifier.width(340.dp).fillMaxHeight(), color = pristineSurface.copy(alpha = .72f), contentColor = pristineIvory) {
        Column(Modifier.fillMaxSize().border(0.5.dp, pristineDivider)) {
            Text(
                tr("LISTENING ROOM"),
                Modifier.padding(start = 20.dp, top = 22.dp, bottom = 5.dp),
                color = pristineGold,
                style = MaterialTheme.typography.labelSmall,
                letterSpacing = 1.7.sp,
            )
            Text(tr("Now playing"), Modifier.padding(start = 20.dp, end = 20.dp, bottom = 9.dp), style = MaterialTheme.typography.headlineSmall)
            // The mini player is hosted inside the pane here, so expanded layouts show no bottom
            // mini player.
            Box(Modifier.padding(horizontal = 8.dp)) { miniPlayer(false) }
            HorizontalDivider(Modifier.padding(start = 20.dp, top = 12.dp, end = 20.dp), color = pristineDivider)
            Text(
                tr("Your music remains within reach while you explore the archive."),
                Modifier.padding(20.dp),
                color = pristineTextMuted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
private fun PristineBottomNavigation(destination: AppDestination, onDestination: (AppDestination) -> Unit) {
    Surface(color = pristineSurface, contentColor = pristineIvory, tonalElevation = 0.dp, shadowElevation = 8.dp) {
        // Height is 66dp times the font scale, clamped so it never shrinks: a fontScale of 1.3
        // gives 85.8dp, while 0.85 is raised to 1 and stays at 66dp.
        Row(
            Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .height(66.dp * LocalDensity.current.fontScale.coerceAtLeast(1f))
                .selectableGroup()
                .border(0.5.dp, pristineDivider),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            AppDestination.entries.forEach { entry ->
                val selected = entry == destination
                val content = if (selected) pristineGold else pristineTextMuted
                // Same stable-lambda keying as the rail, so each tab's click handler changes only
                // when onDestination does.
                val selectDestination = remember(onDestination, entry) {
                    { onDestination(entry) }
                }
                val stateLabel = remember(selected) { if (selected) "Selected" else null }
                // weight(1f) splits the bar evenly, so with N destinations each tab gets 1/N of
                // the width.
                Column(
                    Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .selectable(selected = selected, onClick = selectDestination, role = Role.Tab)
                        .semantics(mergeDescendants = false) { stateLabel?.let { stateDescription = tr(it) } },
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The 2dp top indicator stays in place as a transparent bar when unselected,
                    // keeping icons vertically aligned across tabs.
                    Box(Modifier.width(30.dp).height(2.dp).background(if (selected) pristineGold else Color.Transparent))
                    Icon(entry.icon, null, Modifier.padding(top = 9.dp).size(22.dp), tint = content)
                    Text(
                        entry.label,
                        Modifier.padding(start = 2.dp, top = 3.dp, end = 2.dp),
                        color = content,
                        fontSize = 11.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 16.sp,
                    )
                }
            }
        }
    }
}
