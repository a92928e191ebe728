/*
 * Turns a raw track title into display text. It normalizes the text, then reduces a path ending in
 * an audio extension to its bare file name. Next it strips leading sequence numbers equal to the
 * explicit track number or, when there is none, bracketed numbers equal to the fallback position.
 * If nothing with a letter or digit remains, it returns the normalized input instead.
 */
package com.lorratix.streaming.data

import java.text.Normalizer

/**
 * Track titles may carry a sequence number directly attached to the title
 * ("01 Song") or a full file name ("01 Song.flac"). Display cleanup is
 * conservative and only removes a leading sequence when it matches the given
 * track number or position.
 */
object TrackTitleFormatter {
    private val controlCharacters = Regex("[\\p{Cc}]+")
    private val whitespace = Regex("[\\s\\p{Z}]+")

    private val audioExtension = Regex(
        "\\.(?:flac|mp3|wav|wave|aif|aiff|alac|m4a|aac|ogg|oga|opus|wma|ape|dsf|dff)$",
        RegexOption.IGNORE_CASE
    )

    /**
     * Group 1 is the number; it must be followed by a separator mark or by whitespace.
     */
    private val leadingSequenceToken = Regex(
        "^([0-9]{1,3})(?:(?:\\s*[-._:)\\u2013\\u2014\\]]\\s*)|(?:\\s+))"
    )
    /**
     * Group 1 holds a parenthesized number and group 2 a bracketed one.
     */
    private val wrappedLeadingSequenceToken = Regex(
        "^(?:\\(([0-9]{1,3})\\)|\\[([0-9]{1,3})\\])(?:(?:\\s*[-._:\\u2013\\u2014]\\s*)|(?:\\s+))"
    )

    fun format(
        rawTitle: String,
        explicitTrackNumber: Int?,
        fallbackPosition: Int? = null
    ): String {
        val original = cleanText(rawTitle)
        if (original.isEmpty()) return original

        // Example: "music/01_Song.flac" becomes "01 Song".
        var title = if (audioExtension.containsMatchIn(original)) {
            val fileName = original.substringAfterLast('/').substringAfterLast('\\')
            cleanText(audioExtension.replace(fileName, "").replace('_', ' '))
        } else {
            original
        }

        // Zero or negative track numbers count as absent.
        val explicitNumber = explicitTrackNumber?.takeIf { it > 0 }
        if (explicitNumber != null) {
            title = stripMatchingLeadingSequences(title, explicitNumber)
        } else {
            fallbackPosition?.takeIf { it > 0 }?.let {
                // Without an explicit track number, only remove numbers wrapped in
                // parentheses or square brackets. Do not infer "01 Title" as a track number.
                title = stripMatchingWrappedLeadingSequences(title, it)
            }
        }

        val cleaned = cleanText(title)
        return cleaned.takeIf(::isPlausibleTitle) ?: original
    }

    private fun stripMatchingLeadingSequences(title: String, trackNumber: Int): String {
        var current = title
        // Looping removes stacked prefixes: with track 3, "(03) 03 - Song" loses both and becomes
        // "Song".
        while (true) {
            val wrappedMatch = wrappedLeadingSequenceToken.find(current)
            if (wrappedMatch != null && wrappedNumber(wrappedMatch) == trackNumber) {
                current = current.removeRange(wrappedMatch.range).trimStart()
                continue
            }

            val match = leadingSequenceToken.find(current) ?: return current
            val numberText = match.groupValues[1]
            if (numberText.toIntOrNull() != trackNumber) return current

            val token = match.value.removePrefix(numberText)
            val hasZeroPadding = numberText.startsWith('0')
            val hasSequenceSeparator = token.any { it in "-._:)\u2013\u2014]" }
            // With track 3, "03 Song" and "3. Song" lose the number, but "3 Song" keeps it,
            // because an unpadded number followed only by a space may belong to the title.
            if (!hasZeroPadding && !hasSequenceSeparator) return current
            current = current.removeRange(match.range).trimStart()
        }
    }

    private fun stripMatchingWrappedLeadingSequences(title: String, trackNumber: Int): String {
        var current = title
        while (true) {
            val match = wrappedLeadingSequenceToken.find(current) ?: return current
            if (wrappedNumber(match) != trackNumber) return current
            current = current.removeRange(match.range).trimStart()
        }
    }

    /**
     * Unmatched groups appear as empty strings, so the first non-empty group is the number.
     */
    private fun wrappedNumber(match: MatchResult): Int? = match.groupValues
        .drop(1)
        .firstOrNull { it.isNotEmpty() }
        ?.toIntOrNull()

    /**
     * NFC composition comes first, and each run of control characters or Unicode spaces becomes
     * one space.
     */
    private fun cleanText(value: String): String {
        return Normalizer.normalize(value, Normalizer.Form.NFC)
            .replace(controlCharacters, " ")
            .replace(whitespace, " ")
            .trim()
    }

    private fun isPlausibleTitle(value: String): Boolean {
        return value.any { it.isLetterOrDigit() }
    }
}
