/*
 * Defines the app's Material 3 theme: two fixed color schemes, a type scale built on two bundled
 * font families, a shape scale, and composable accessors that expose scheme roles under brand
 * names. PristineTheme reads the user's appearance choice from AppearanceSettings, picks the dark
 * or light scheme, and wraps content in MaterialTheme with these typography and shape values. It
 * also makes the system bar icons match the chosen mode. The accessors return the scheme that
 * PristineTheme installs only when they are read inside its content, so they track light and dark
 * switches without extra code.
 */
package com.lorratix.streaming.ui

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import com.lorratix.streaming.R
import com.lorratix.streaming.settings.AppearanceSettings

/**
 * App theme: editorial typography (Source Serif 4 + Source Sans 3) with dark and light color schemes.
 *
 * Extra brand color roles (read from the current M3 color scheme):
 * - [pristineInk] — background
 * - [pristineSurface] — surface
 * - [pristineSurfaceRaised] — surfaceVariant
 * - [pristineSurfaceBright] — surfaceContainerHigh
 * - [pristineIvory] — onSurface
 * - [pristineGold] — primary
 * - [pristineGoldMuted] — secondary
 * - [PristineBronze] — tertiary
 * - [pristineDivider] — outlineVariant
 * - [pristineTextMuted] — onSurfaceVariant
 */
val pristineEditorialFontFamily = FontFamily(
    Font(R.font.source_serif_4_regular, FontWeight.Normal),
    Font(R.font.source_serif_4_semibold, FontWeight.SemiBold)
)

/**
 * Registers only Normal and SemiBold faces, and every style in PristineTypography asks for one of
 * those two weights.
 */
val PristineUiFontFamily = FontFamily(
    Font(R.font.source_sans_3_regular, FontWeight.Normal),
    Font(R.font.source_sans_3_semibold, FontWeight.SemiBold)
)

/**
 * Every role passed here overrides the darkColorScheme default. Roles not passed, such as
 * surfaceContainerHigh, keep the library defaults for dark schemes.
 */
val PristineDarkColors = darkColorScheme(
    primary = Color(0xFFE1B968),
    onPrimary = Color(0xFF08090B),
    primaryContainer = Color(0xFF3A2C13),
    onPrimaryContainer = Color(0xFFF4F1EA),
    inversePrimary = Color(0xFF94743E),
    secondary = Color(0xFFB99755),
    onSecondary = Color(0xFF08090B),
    secondaryContainer = Color(0xFF2B2418),
    onSecondaryContainer = Color(0xFFF4F1EA),
    tertiary = Color(0xFF94743E),
    onTertiary = Color(0xFFF4F1EA),
    tertiaryContainer = Color(0xFF342718),
    onTertiaryContainer = Color(0xFFF4F1EA),
    error = Color(0xFFFFB4AB),
    onError = Color(0xFF690005),
    errorContainer = Color(0xFF3B1718),
    onErrorContainer = Color(0xFFFFDAD6),
    background = Color(0xFF08090B),
    onBackground = Color(0xFFF4F1EA),
    surface = Color(0xFF111318),
    onSurface = Color(0xFFF4F1EA),
    surfaceVariant = Color(0xFF181A20),
    onSurfaceVariant = Color(0xFFD3D0C9),
    surfaceTint = Color(0xFFE1B968),
    inverseSurface = Color(0xFFF4F1EA),
    inverseOnSurface = Color(0xFF08090B),
    outline = Color(0xFF55544F),
    outlineVariant = Color(0xFF2A2D34),
    scrim = Color.Black
)

/**
 * Passes fewer roles than the dark scheme; roles such as inversePrimary, tertiaryContainer and
 * surfaceTint come from the lightColorScheme defaults instead.
 */
val PristineLightColors = lightColorScheme(
    primary = Color(0xFF765215),
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFFF1DFBA),
    onPrimaryContainer = Color(0xFF2C2009),
    secondary = Color(0xFF72592C),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFEEE2CB),
    onSecondaryContainer = Color(0xFF302719),
    tertiary = Color(0xFF745C32),
    onTertiary = Color.White,
    error = Color(0xFFA82721),
    onError = Color.White,
    errorContainer = Color(0xFFFFDAD6),
    onErrorContainer = Color(0xFF410002),
    background = Color(0xFFF7F3EA),
    onBackground = Color(0xFF25221B),
    surface = Color(0xFFFFFAF2),
    onSurface = Color(0xFF25221B),
    surfaceVariant = Color(0xFFEDE7DC),
    onSurfaceVariant = Color(0xFF625D53),
    surfaceContainerHigh = Color(0xFFEAE2D5),
    outline = Color(0xFF817668),
    outlineVariant = Color(0xFFD4CABB)
)

/**
 * Display, headline and titleLarge use the serif editorial family at Normal weight; titleMedium
 * and smaller use the sans UI family. Line height grows as a ratio as sizes shrink, for example
 * 48/53 sp is about 1.1 while bodyLarge at 16/24 sp is 1.5. Letter spacing is negative on the
 * largest display styles and positive on the labels.
 */
private val PristineTypography = Typography(
    displayLarge = TextStyle(
        fontFamily = pristineEditorialFontFamily,
        fontSize = 48.sp,
        lineHeight = 53.sp,
        fontWeight = FontWeight.Normal,
        letterSpacing = (-0.4).sp
    ),
    displayMedium = TextStyle(
        fontFamily = pristineEditorialFontFamily,
        fontSize = 40.sp,
        lineHeight = 46.sp,
        fontWeight = FontWeight.Normal,
        letterSpacing = (-0.25).sp
    ),
    displaySmall = TextStyle(
        fontFamily = pristineEditorialFontFamily,
        fontSize = 34.sp,
        lineHeight = 40.sp,
        fontWeight = FontWeight.Normal
    ),
    headlineLarge = TextStyle(
        fontFamily = pristineEditorialFontFamily,
        fontSize = 32.sp,
        lineHeight = 38.sp,
        fontWeight = FontWeight.Normal
    ),
    headlineMedium = TextStyle(
        fontFamily = pristineEditorialFontFamily,
        fontSize = 27.sp,
        lineHeight = 33.sp,
        fontWeight = FontWeight.Normal
    ),
    headlineSmall = TextStyle(
        fontFamily = pristineEditorialFontFamily,
        fontSize = 23.sp,
        lineHeight = 29.sp,
        fontWeight = FontWeight.Normal
    ),
    titleLarge = TextStyle(
        fontFamily = pristineEditorialFontFamily,
        fontSize = 21.sp,
        lineHeight = 27.sp,
        fontWeight = FontWeight.Normal
    ),
    titleMedium = TextStyle(
        fontFamily = PristineUiFontFamily,
        fontSize = 16.sp,
        lineHeight = 22.sp,
        fontWeight = FontWeight.SemiBold
    ),
    titleSmall = TextStyle(
        fontFamily = PristineUiFontFamily,
        fontSize = 14.sp,
        lineHeight = 19.sp,
        fontWeight = FontWeight.SemiBold
    ),
    bodyLarge = TextStyle(
        fontFamily = PristineUiFontFamily,
        fontSize = 16.sp,
        lineHeight = 24.sp,
        fontWeight = FontWeight.Normal
    ),
    bodyMedium = TextStyle(
        fontFamily = PristineUiFontFamily,
        fontSize = 14.sp,
        lineHeight = 21.sp,
        fontWeight = FontWeight.Normal
    ),
    bodySmall = TextStyle(
        fontFamily = PristineUiFontFamily,
        fontSize = 12.sp,
        lineHeight = 17.sp,
        fontWeight = FontWeight.Normal
    ),
    labelLarge = TextStyle(
        fontFamily = PristineUiFontFamily,
        fontSize = 14.sp,
        lineHeight = 20.sp,
        fontWeight = FontWeight.SemiBold,
        letterSpacing = 0.2.sp
    ),
    labelMedium = TextStyle(
        fontFamily = PristineUiFontFamily,
        fontSize = 12.sp,
        lineHeight = 16.sp,
        fontWeight = FontWeight.SemiBold,
        letterSpacing = 0.35.sp
    ),
    labelSmall = TextStyle(
        fontFamily = PristineUiFontFamily,
        fontSize = 10.sp,
        lineHeight = 14.sp,
        fontWeight = FontWeight.SemiBold,
        letterSpacing = 0.75.sp
    )
)

/**
 * Components that read MaterialTheme.shapes get these corner radii, which rise from 3 dp for
 * extraSmall to 16 dp for extraLarge.
 */
private val PristineShapes = Shapes(
    extraSmall = RoundedCornerShape(3.dp),
    small = RoundedCornerShape(5.dp),
    medium = RoundedCornerShape(8.dp),
    large = RoundedCornerShape(12.dp),
    extraLarge = RoundedCornerShape(16.dp)
)

// ── Brand color role accessors (read from MaterialTheme colorScheme) ──────────
val pristineInk: Color @Composable get() = MaterialTheme.colorScheme.background
val pristineSurface: Color @Composable get() = MaterialTheme.colorScheme.surface
val pristineSurfaceRaised: Color @Composable get() = MaterialTheme.colorScheme.surfaceVariant
/**
 * The dark scheme does not set surfaceContainerHigh, so in dark mode this returns
 * darkColorScheme's default for that role rather than one of the listed colors.
 */
val pristineSurfaceBright: Color @Composable get() = MaterialTheme.colorScheme.surfaceContainerHigh
val pristineIvory: Color @Composable get() = MaterialTheme.colorScheme.onSurface
val pristineGold: Color @Composable get() = MaterialTheme.colorScheme.primary
val pristineGoldMuted: Color @Composable get() = MaterialTheme.colorScheme.secondary
/**
 * Unlike its siblings it starts with a capital letter, so callers must use that exact spelling.
 */
val PristineBronze: Color @Composable get() = MaterialTheme.colorScheme.tertiary
val pristineDivider: Color @Composable get() = MaterialTheme.colorScheme.outlineVariant
val pristineTextMuted: Color @Composable get() = MaterialTheme.colorScheme.onSurfaceVariant

@Composable
fun PristineTheme(
    content: @Composable () -> Unit
) {
    // collectAsState with no initial value works on a StateFlow, so a change to the setting
    // recomposes the theme and everything under it.
    val theme by AppearanceSettings.theme.collectAsState()
    // Only the exact strings "light" and "dark" force a mode. Any other value, including an
    // unknown or empty one, follows isSystemInDarkTheme, which itself recomposes when the system
    // mode changes.
    val isDark = when (theme) {
        "light" -> false
        "dark"  -> true
        else    -> isSystemInDarkTheme()
    }

    val view = LocalView.current
    // SideEffect runs after every successful composition. Because of that, the bar appearance is
    // re-applied whenever isDark changes and is never set from inside a composition that might be
    // discarded.
    SideEffect {
        // The safe cast yields null when the view's context is not an Activity, for example a
        // wrapped context, and in that case the bars are left unchanged.
        val window = (view.context as? Activity)?.window
        if (window != null) {
            val insetsController = WindowCompat.getInsetsController(window, view)
            // A "light" bar appearance means dark icons, so light mode (isDark false) gets dark
            // icons that stay readable on the light background, and dark mode gets light icons.
            insetsController.isAppearanceLightStatusBars = !isDark
            insetsController.isAppearanceLightNavigationBars = !isDark
        }
    }

    // Inside the lambda, MaterialTheme.colorScheme already returns the scheme passed on the line
    // below. For that reason onBackground for LocalContentColor comes from the same dark or light
    // choice.
    MaterialTheme(
        colorScheme = if (isDark) PristineDarkColors else PristineLightColors,
        typography = PristineTypography,
        shapes = PristineShapes
    ) {
        // Default content color follows the themed onBackground.
        CompositionLocalProvider(
            LocalContentColor provides MaterialTheme.colorScheme.onBackground,
            content = content
        )
    }
}
