/*
 * From Help, searches topics, opens one and checks its text. It then goes back and replays the
 * introduction, checking that its skip control appears.
 */
package com.lorratix.streaming

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A tall phone: the default screen is too short for the shell.
@Config(qualifiers = "w320dp-h891dp")
class JobHelpTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun helpFindsAndOpensATopicAndReplaysTheIntroduction() {
        val app = launchApp()
        compose.signInOnSite(app)
        compose.onNodeWithText("Help").performClick()
        compose.waitForIdle()
        // The Help search field is the one node here that accepts text input.
        compose.onNode(hasSetTextAction()).performTextInput("password")
        compose.waitForIdle()
        // The topic title can match more than one node, so the first match is tapped.
        compose.onAllNodesWithText("Signing in", useUnmergedTree = true).onFirst().performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Your password is not stored by the player.", substring = true).assertExists()
        // Back leaves the topic and returns to the Help list that holds the introduction entry.
        app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("Show the quick introduction").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Skip introduction").assertExists()
    }
}
