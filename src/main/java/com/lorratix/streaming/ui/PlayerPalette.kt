/*
 * Maps each player color role to a value read through a composable getter, so every role can only
 * be read during composition. Nine roles come from the pristine values, and the two error roles
 * come from the current MaterialTheme color scheme.
 */
package com.lorratix.streaming.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Player-local names over the shared Pristine token source in [PristineTheme].
 * This file owns no colors of its own.
 */
object PlayerPalette {
    val ink: Color
        @Composable get() = pristineInk

    val raised: Color
        @Composable get() = pristineSurface

    val panel: Color
        @Composable get() = pristineSurfaceRaised

    val panelBright: Color
        @Composable get() = pristineSurfaceBright

    val gold: Color
        @Composable get() = pristineGold

    val goldSoft: Color
        @Composable get() = pristineGoldMuted

    val text: Color
        @Composable get() = pristineIvory

    val textMuted: Color
        @Composable get() = pristineTextMuted

    val divider: Color
        @Composable get() = pristineDivider

    /**
     * Unlike the pristine roles, this one follows whatever scheme the enclosing MaterialTheme
     * supplies. Under PlayerPreviewTheme that is the default error color of darkColorScheme.
     */
    val error: Color
        @Composable get() = MaterialTheme.colorScheme.error

    val errorPanel: Color
        @Composable get() = MaterialTheme.colorScheme.errorContainer
}
