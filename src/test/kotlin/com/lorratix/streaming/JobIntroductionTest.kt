/*
 * Checks that on a fresh install the introduction appears right after web sign-in, can be stepped
 * through with Next until its final Start listening button, and stays gone after the activity is
 * recreated. Before launch, the package manager reports equal install and update times, and
 * launchApp is told the introduction has not been seen.
 */
package com.lorratix.streaming

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JobIntroductionTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun aFirstStartShowsTheStepsAfterSignInOnceAndRemembersTheEnd() {
        val context = RuntimeEnvironment.getApplication()
        // A fresh install: installed and last updated at the same moment.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).apply {
            firstInstallTime = 1_000L
            lastUpdateTime = 1_000L
        }
        val app = launchApp(introductionSeen = false)
        compose.signInOnSite(app)
        compose.waitForIdle()
        compose.onNodeWithText("Skip introduction").assertExists()
        // Steps through however many pages the introduction has, so the test does not depend on
        // the page count. The loop ends once the final button is in the tree.
        while (compose.onAllNodesWithText("Start listening").fetchSemanticsNodes().isEmpty()) {
            compose.onNodeWithText("Next").performClick()
            compose.waitForIdle()
        }
        compose.onNodeWithText("Start listening").performClick()
        compose.waitForIdle()
        // Recreation rebuilds the activity. The skip button must stay gone after that rebuild, and
        // not only because the same screen is still showing.
        app.recreate()
        compose.waitForIdle()
        compose.onNodeWithText("Skip introduction").assertDoesNotExist()
    }
}
