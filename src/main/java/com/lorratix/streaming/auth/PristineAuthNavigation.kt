/*
 * The possible outcomes of classifying a navigation URL during sign-in. Only LegacyCredentials
 * carries data: a trimmed identifier and secret taken from the callback query.
 */
package com.lorratix.streaming.auth

internal sealed interface PristineAuthNavigation {
    data object ContinueInBrowser : PristineAuthNavigation
    data object ModernAppLanding : PristineAuthNavigation
    data class LegacyCredentials(
        val identifier: String,
        val secret: String
    ) : PristineAuthNavigation
    data object MalformedLegacyCallback : PristineAuthNavigation
}
