package com.lorratix.streaming

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.lorratix.streaming.help.HelpIntroductionStore
import com.lorratix.streaming.ui.FirstRunIntroduction
import com.lorratix.streaming.ui.HelpScreen

class PristineSignedOutContent(
    private val model: MainViewModel,
    private val showSignIn: MutableState<Boolean>,
    private val showSignedOutHelp: MutableState<Boolean>,
    private val showSignedOutIntroduction: MutableState<Boolean>,
    private val introductionStore: HelpIntroductionStore,
    private val showIntroduction: MutableState<Boolean>,
    private val appState: State<AppState>,
) {
    /** Pristine's signed-out content: the login screen, with help and the first-run introduction above it. */
    @Composable
    fun Content() {
        // Signed out: LoginScreen fills the viewport; the help route and the introduction are layered above it.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart,) {
        // Reads loading and error through appState.value, so the login screen recomposes whenever
        // the app state changes.
        LoginScreen(loading = appState.value.loading,
            error = appState.value.error,
            model::dismissError,{showSignIn.value = true},{showSignedOutHelp.value = true},)
        // Declared after LoginScreen, so the help screen draws above it in the Box and takes
        // touches first.
        if (showSignedOutHelp.value) {
            // The introduction action leaves help for the introduction, while back only hides help.
            HelpScreen(
                onShowIntroduction = {
                    showSignedOutHelp.value = false
                    showSignedOutIntroduction.value = true
                },
                onBack = {showSignedOutHelp.value = false},
                modifier = Modifier.safeDrawingPadding(),
            )
        }
        // Declared last, so the introduction draws above both the login screen and help.
        if (showSignedOutIntroduction.value) {
            // Skipping marks the introduction complete in the store and clears both introduction
            // flags, so neither shows it again.
            FirstRunIntroduction(onFinished = {introductionStore.markComplete()
            showIntroduction.value = false
            showSignedOutIntroduction.value = false},)
        }
    }
    }

}
