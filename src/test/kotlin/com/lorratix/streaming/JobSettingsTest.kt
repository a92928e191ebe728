/*
 * Goes through Help to the language and appearance screen and checks that the version text is
 * shown. It then picks the dark theme and German. Each choice is verified where it lands: the
 * theme in the appearance preferences, and both in AppCompatDelegate's process-wide night mode and
 * application locales.
 */
package com.lorratix.streaming

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class JobSettingsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun theAppearanceAndLanguageAreStoredAndAppliedAndTheVersionShows() {
        val app = launchApp()
        compose.signInOnSite(app)
        compose.onNodeWithText("Help").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Language / Appearance").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Version: 1.1.0-beta.1-candidate", substring = true).assertExists()
        // At this screen size the option may sit below the fold, so it is scrolled into view
        // before the click.
        compose.onNodeWithText("Dark").performScrollTo().performClick()
        compose.waitForIdle()
        val stored = RuntimeEnvironment.getApplication().getSharedPreferences("appearance", Context.MODE_PRIVATE)
        // The theme is stored as the text dark under the key theme.
        assertEquals("dark", stored.getString("theme", null))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // The screen is reopened through Help before a language is chosen.
        compose.onNodeWithText("Help").performClick()
        compose.onNodeWithText("Language / Appearance").performClick()
        compose.onNodeWithText("Deutsch").performScrollTo().performClick()
        compose.waitForIdle()
        // A language tag string of exactly de means German is the only application locale set.
        assertEquals("de", AppCompatDelegate.getApplicationLocales().toLanguageTags())
    }
}
