/*
 * Shows a button that opens a settings dialog for picking the app language and the light/dark
 * theme. It also holds an optional catalogue refresh action and support text, and turns catalogue
 * refresh status codes into user-facing messages. The dialog reads the theme from the observable
 * state in AppearanceSettings and the language from the app-wide locale list. Every choice is
 * written back through AppearanceSettings.
 */
package com.lorratix.streaming.ui

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.lorratix.streaming.i18n.tr
import com.lorratix.streaming.settings.AppearanceSettings

@Composable
fun SettingsPanel(onRefresh: (() -> Unit)? = null, support: String = "") {
    // rememberSaveable keeps the open flag when the activity is recreated, so an open dialog comes
    // back after rotation.
    var open by rememberSaveable { mutableStateOf(false) }
    TextButton(onClick = { open = true }) { Text(tr("Language / Appearance")) }
    // Returning early means the theme is collected and the dialog is composed only while the
    // dialog is open.
    if (!open) return
    val theme by AppearanceSettings.theme.collectAsState()
    // An empty app locale list gives an empty tag string, which matches the "" entry, so "System
    // language" gets the check mark when no app locale is set. A tag such as "en-US" matches no
    // entry, so no row is marked.
    val currentLanguage = AppCompatDelegate.getApplicationLocales().toLanguageTags()
    AlertDialog(
        onDismissRequest = { open = false },
        confirmButton = { TextButton(onClick = { open = false }) { Text(tr("Done")) } },
        title = { Text(tr("Settings")) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Text(tr("Language"), style = MaterialTheme.typography.titleMedium)
                listOf("" to tr("System language"), "en" to "English", "fr" to "Français", "de" to "Deutsch", "es" to "Español", "it" to "Italiano", "ja" to "日本語").forEach { (tag, label) ->
                    TextButton(onClick = { AppearanceSettings.setLanguage(tag) }, modifier = Modifier.fillMaxWidth()) {
                        Text((if (tag == currentLanguage) "✓ " else "") + label)
                    }
                }
                HorizontalDivider()
                Text(tr("Appearance"), style = MaterialTheme.typography.titleMedium)
                // These keys are compared as they are against the collected theme value to place
                // the check mark.
                listOf("system" to tr("System"), "light" to tr("Light"), "dark" to tr("Dark")).forEach { (key, label) ->
                    TextButton(onClick = { AppearanceSettings.setTheme(key) }, modifier = Modifier.fillMaxWidth()) {
                        Text((if (theme == key) "✓ " else "") + label)
                    }
                }
                // The refresh section appears only when the caller passes a callback.
                if (onRefresh != null) {
                    HorizontalDivider()
                    TextButton(onClick = onRefresh) { Text(tr("Refresh catalogue")) }
                }
                // Empty or whitespace-only support text hides this whole section.
                if (support.isNotBlank()) {
                    Text(tr("Support information"), style = MaterialTheme.typography.titleMedium)
                    Text(support, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    )
}

/**
 * Any status code not listed here gives an empty string.
 */
fun catalogueStatus(status: String) = when (status) {
    "SUCCESS" -> tr("Catalogue updated")
    "QUEUED" -> tr("Catalogue refresh queued")
    "RUNNING" -> tr("Refreshing catalogue…")
    "FAILED" -> tr("Couldn’t refresh catalogue — showing saved information")
    "AUTH_REQUIRED" -> tr("Your Pristine session has expired. Please sign in again.")
    else -> ""
}
