/*
 * Maps session flags to one of three account states, each with a display label and the action to
 * offer the user.
 */
package com.lorratix.streaming

const val SESSION_EXPIRY_MESSAGE = "Your Corvalo session has expired. Please sign in again."

enum class AccountAccess(val label: String, val action: String) {
    SignedOut("Signed out", "Sign in"),
    SignedIn("Signed in", "Sign out"),
    SignInRequired("Sign in required", "Sign in");

    companion object {
        /**
         * A rejection takes priority over an existing session, so resolve(true, true) gives
         * SignInRequired.
         */
        fun resolve(hasSession: Boolean, rejected: Boolean): AccountAccess = when {
            rejected -> SignInRequired
            hasSession -> SignedIn
            else -> SignedOut
        }
    }
}
