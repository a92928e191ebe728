/*
 * Builds the signed-out shell around a real MainViewModel. It checks that the quick introduction
 * opened from Help closes Help and shows the introduction. When the introduction is skipped, both
 * introduction flags must clear and its completion must be stored in the pristine_help
 * preferences.
 */
package com.lorratix.streaming.ui

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.work.Configuration
import androidx.work.WorkManager
import com.lorratix.streaming.MainViewModel
import com.lorratix.streaming.PristineSignedOutContent
import com.lorratix.streaming.help.HelpIntroductionStore
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.AndroidKeyStoreStandIn

@RunWith(RobolectricTestRunner::class)
class SignedOutScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun skippingTheIntroductionOpenedFromSignedOutHelpMarksItComplete() {
        val app = RuntimeEnvironment.getApplication()
        AndroidKeyStoreStandIn.register()
        if (!WorkManager.isInitialized()) {
            // Initialized once per process with executors that drop every task, so no queued work
            // runs during the test.
            WorkManager.initialize(app, Configuration.Builder().setExecutor {}.setTaskExecutor {}.build())
        }
        val vm = MainViewModel(app)
        // The test owns these states, so it can read them after the clicks.
        val help = mutableStateOf(false)
        val introduction = mutableStateOf(false)
        val autoIntroduction = mutableStateOf(true)
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            PristineTheme {
                PristineSignedOutContent(
                    vm, mutableStateOf(false), help, introduction, HelpIntroductionStore(app), autoIntroduction, vm.state.collectAsState()
                ).Content()
            }
        }
        compose.onNodeWithText("Help & Guide").performClick()
        compose.onNodeWithText("Show the quick introduction").performClick()
        assertFalse(help.value)
        compose.onNodeWithText("Find music").assertIsDisplayed()

        compose.onNodeWithText("Skip introduction").performClick()
        compose.waitForIdle()
        // Skipping must clear both the introduction opened from Help and the one waiting to show
        // automatically.
        assertFalse(introduction.value || autoIntroduction.value)
        val stored = app.getSharedPreferences("pristine_help", Context.MODE_PRIVATE)
        // Read with a false default, so a missing key fails the test.
        assertTrue(stored.getBoolean("v1_introduction_complete", false))
    }
}
