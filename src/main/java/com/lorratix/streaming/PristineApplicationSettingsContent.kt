/*
 * Builds the composable shown as Help content. helpContent creates a settings holder whose Content
 * renders a SettingsPanel with a refresh action and a multi-line support text. The refresh action
 * reads the app state when it is clicked rather than when it is created, so a sign-in requirement
 * that appears later still opens the sign-in screen instead of refreshing the catalogue.
 */
package com.lorratix.streaming

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.lorratix.streaming.i18n.tr
import com.lorratix.streaming.ui.SettingsPanel
import com.lorratix.streaming.ui.catalogueStatus

/** The settings entry shown inside Help when signed in. */
internal fun helpContent(
    appState: State<AppState>,
    showSignIn: MutableState<Boolean>,
    vm: MainViewModel,
): @Composable () -> Unit = { PristineApplicationSettingsContent(appState, showSignIn, vm).Content() }

private class PristineApplicationSettingsContent(
    private val appState: State<AppState>,
    private val showSignIn: MutableState<Boolean>,
    private val vm: MainViewModel,
) {
    @Composable
    fun Content() {
        // Refreshing needs a signed-in account; otherwise open the sign-in screen instead.
        val refreshCatalogue = remember(appState, showSignIn, vm) {
            {
                if (appState.value.signInRequired) {
                    showSignIn.value = true
                } else {
                    vm.requestCatalogueRefresh()
                }
            }
        }
        // The support text joins five lines with newlines: the version, the account access label,
        // the sign-in or catalogue status, the last refresh time in the default locale (or a
        // not-refreshed label when the timestamp is 0 or below), and the per-kind counts. zip
        // stops at the shorter list, so counts [12, 4] give only "Albums: 12 · Composers: 4".
        SettingsPanel(
            onRefresh = refreshCatalogue,
            support = listOf(
                "${tr("Version")}: 1.1.0-beta.1-candidate",
                tr(appState.value.accountAccess.label),
                if (appState.value.signInRequired) tr("Sign in required") else catalogueStatus(appState.value.catalogueStatus),
                "${tr("Last complete refresh")}: ${appState.value.catalogueCompletedAt.takeIf { it > 0L }?.let { java.text.DateFormat.getDateTimeInstance().format(java.util.Date(it)) } ?: tr("Not yet refreshed")}",
                listOf("Albums", "Composers", "Artists", "Ensembles").zip(appState.value.catalogueCounts)
                    .joinToString(" · ") { (name, count) -> "${tr(name)}: $count" },
            ).joinToString("\n"),
        )
    }
}
