/*
 * Sorts a failed catalogue request into a failure kind with a user-facing message by scanning the
 * exception and its chain of causes. An HTTP 401 maps to session expiry, any IOException maps to
 * connectivity, any other HttpException maps to a service outage, and everything else maps to
 * OTHER. isSessionExpired reuses classify, so both always agree.
 */
package com.lorratix.streaming.data

import java.io.IOException
import retrofit2.HttpException

object CatalogueRequestFailurePolicy {
    private const val SESSION_EXPIRED_MESSAGE =
        "Your Pristine session has expired. Please sign in again."

    fun classify(error: Throwable): CatalogueRequestFailure {
        // Taking at most 12 levels keeps the walk finite even when causes refer back to each
        // other.
        val chain = generateSequence(error) { it.cause }.take(12).toList()
        // Only the first HttpException in the chain is checked for 401, so a 401 behind another
        // HttpException is not treated as an expired session.
        val unauthorized = chain.filterIsInstance<HttpException>()
            .firstOrNull()
            ?.takeIf { it.code() == 401 }
        return when {
            unauthorized != null -> CatalogueRequestFailure(
                CatalogueRequestFailureKind.SESSION_EXPIRED,
                SESSION_EXPIRED_MESSAGE,
            )
            // Because this is tested after the 401 check, a chain that holds both an IOException
            // and a non-401 HttpException is classed as CONNECTIVITY, not SERVICE.
            chain.any { it is IOException } -> CatalogueRequestFailure(
                CatalogueRequestFailureKind.CONNECTIVITY,
                "Unable to reach Pristine. Check your connection and try again.",
            )
            else -> {
                val serviceUnavailable = chain.any { it is HttpException }
                if (serviceUnavailable) {
                    CatalogueRequestFailure(
                        CatalogueRequestFailureKind.SERVICE,
                        "Pristine is temporarily unavailable. Please try again.",
                    )
                } else {
                    CatalogueRequestFailure(
                        CatalogueRequestFailureKind.OTHER,
                        "Request failed. Please try again.",
                    )
                }
            }
        }
    }

    fun isSessionExpired(error: Throwable): Boolean =
        classify(error).kind == CatalogueRequestFailureKind.SESSION_EXPIRED

    private val RAW_HTTP_STATUS = Regex("""HTTP\s+\d{3}.*""", RegexOption.IGNORE_CASE)
}
