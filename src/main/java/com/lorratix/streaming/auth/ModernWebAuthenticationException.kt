/*
 * Single failure type, carrying one user-facing message for every rejected sign-in response.
 */
package com.lorratix.streaming.auth

class ModernWebAuthenticationException : Exception(
    "Pristine sign-in could not be completed. Please try again."
)
