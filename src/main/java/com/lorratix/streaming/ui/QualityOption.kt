/*
 * Pairs a PlayerQualityPreference with label and description text, visible only inside its module.
 */
package com.lorratix.streaming.ui

internal data class QualityOption(
    val preference: PlayerQualityPreference,
    val label: String,
    val description: String
)
