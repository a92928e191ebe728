/*
 * Rewrites characters that show up when Windows-1252 bytes were decoded as IBM850 or CP437 back
 * into the Windows-1252 character that was meant. Two lookup maps are built once from the
 * charsets, with small fixed maps used if a charset cannot be loaded. repair walks the
 * NFC-normalized string and, for each character found in a map, asks a guard whether the
 * neighbouring characters make the garbled reading likely. The IBM850 map is tried before the
 * CP437 one, and each character is replaced at most once.
 */
package com.lorratix.streaming.data

import java.nio.charset.Charset
import java.text.Normalizer

/**
 * Repairs catalogue strings whose Windows-1252 bytes were decoded as IBM850
 * (or, for one known case, as CP437), using contextual guards so that
 * legitimate symbols and letters are left untouched.
 */
object CatalogueMetadataTextRepair {

    private const val FAURE_STEM = "Faur"

    /**
     * Each byte from 0x80 to 0xFF is decoded under both charsets, and a pair is kept only where
     * the two single characters differ, so keys are what was shown and values are what was meant.
     * Any failure while building the map, such as the charset being absent, yields the fallback
     * map.
     */
    private val reverseLegacyCharacters: Map<Char, Char> = runCatching {
        val ibm850 = Charset.forName("IBM850")
        val windows1252 = Charset.forName("windows-1252")
        buildMap {
            for (byte in 0x80..0xFF) {
                val bytes = byteArrayOf(byte.toByte())
                val rendered = String(bytes, ibm850).singleOrNull() ?: continue
                val intended = String(bytes, windows1252).singleOrNull() ?: continue
                if (intended != '\uFFFD' && rendered != intended) {
                    put(rendered, intended)
                }
            }
        }
    }.getOrElse {
        // Fallback when IBM850 is not available on the device.
        mapOf(
            '\u00DF' to '\u00E1', // Latin-1 sharp s is Windows-1252 a-acute.
            '\u255A' to '\u00C8', // Box-drawing corner is Windows-1252 E-grave.
        )
    }

    /**
     * This map is built the same way from IBM437, but shouldRepairCp437 rejects every pair except
     * the one it names, so only that entry can cause a replacement.
     */
    private val reverseCp437Characters: Map<Char, Char> = runCatching {
        val cp437 = Charset.forName("IBM437")
        val windows1252 = Charset.forName("windows-1252")
        buildMap {
            for (byte in 0x80..0xFF) {
                val bytes = byteArrayOf(byte.toByte())
                val rendered = String(bytes, cp437).singleOrNull() ?: continue
                val intended = String(bytes, windows1252).singleOrNull() ?: continue
                if (intended != '\uFFFD' && rendered != intended) {
                    put(rendered, intended)
                }
            }
        }
    }.getOrElse {
        mapOf('\u0398' to '\u00E9') // CP437 Theta is Windows-1252 e-acute.
    }

    /**
     * Only lowercase forms are listed, because isWesternVowel lowercases its argument before the
     * lookup.
     */
    private val westernVowels = setOf(
        'a', 'e', 'i', 'o', 'u', 'y',
        '\u00E0', '\u00E1', '\u00E2', '\u00E3', '\u00E4', '\u00E5', '\u00E6',
        '\u00E8', '\u00E9', '\u00EA', '\u00EB', '\u00EC', '\u00ED', '\u00EE', '\u00EF',
        '\u00F2', '\u00F3', '\u00F4', '\u00F5', '\u00F6', '\u00F8',
        '\u00F9', '\u00FA', '\u00FB', '\u00FC', '\u00FD', '\u00FF',
    )

    /**
     * The third guard in shouldRepair repairs a non-letter key only if it is in this set, so other
     * symbols are kept even right after a letter.
     */
    private val wordInternalArtifacts = setOf(
        '\u00B1', '\u2017', '\u00BE', '\u00B6', '\u00A7', '\u00F7',
    )

    /**
     * Empty input comes back unchanged. Otherwise NFC first merges combining sequences, so each
     * accented letter is one Char for the map lookups and the neighbour checks.
     */
    fun repair(value: String): String {
        if (value.isEmpty()) return value
        val normalized = Normalizer.normalize(value, Normalizer.Form.NFC)
        var changed = false
        val repaired = buildString(normalized.length) {
            // Guards read neighbours from normalized, not from the output being built, so an
            // earlier replacement never changes the decision for a later character.
            normalized.forEachIndexed { index, char ->
                val legacyIntended = reverseLegacyCharacters[char]
                if (legacyIntended != null && shouldRepair(normalized, index, char, legacyIntended)) {
                    append(legacyIntended)
                    changed = true
                    return@forEachIndexed
                }

                val cp437Intended = reverseCp437Characters[char]
                if (cp437Intended != null && shouldRepairCp437(normalized, index, char, cp437Intended)) {
                    append(cp437Intended)
                    changed = true
                    return@forEachIndexed
                }

                append(char)
            }
        }
        // When nothing was replaced, the normalized text is returned, which can still differ from
        // the input.
        return if (changed) Normalizer.normalize(repaired, Normalizer.Form.NFC) else normalized
    }

    private fun shouldRepair(value: String, index: Int, rendered: Char, intended: Char): Boolean {
        if (rendered in '\u2500'..'\u259F' && intended.isLetter()) {
            // Leave runs of box-drawing and block characters intact.
            val surroundedByLineDrawing = value.getOrNull(index - 1) in ('\u2500'..'\u259F') ||
                value.getOrNull(index + 1) in ('\u2500'..'\u259F')
            return !surroundedByLineDrawing
        }

        val previous = value.getOrNull(index - 1)
        val next = value.getOrNull(index + 1)

        // Example for the first case: 'ß' between a consonant and a letter, or at the start of a
        // word before a letter, becomes 'á'. After a vowel, or with no letter after it, it stays
        // 'ß'.
        return when {
            // Sharp s followed by a letter and not preceded by a vowel.
            rendered == '\u00DF' && intended == '\u00E1' &&
                next?.isLetter() == true &&
                previous?.takeIf { it.isLetter() }?.let(::isWesternVowel) != true -> true

            // Uppercase lookalike inside a lowercase word.
            rendered.isUpperCase() && intended.isLowerCase() &&
                previous?.isLowerCase() == true -> true

            // Symbol artifacts are only repaired when they follow a letter.
            !rendered.isLetterOrDigit() && intended.isLetter() &&
                previous?.isLetter() == true &&
                rendered in wordInternalArtifacts -> true

            else -> false
        }
    }

    /**
     * Only Theta placed right after FAURE_STEM (in any case) is repaired, and only when the word
     * stands alone: the characters before the stem and after Theta must be absent or be neither
     * letters nor digits.
     */
    private fun shouldRepairCp437(value: String, index: Int, rendered: Char, intended: Char): Boolean {
        if (rendered != '\u0398' || intended != '\u00E9') return false
        // A negative start means the stem cannot fit before index, and it is checked before
        // regionMatches is called.
        val start = index - FAURE_STEM.length
        if (start < 0 || !value.regionMatches(start, FAURE_STEM, 0, FAURE_STEM.length, ignoreCase = true)) {
            return false
        }

        val previous = value.getOrNull(index - FAURE_STEM.length - 1)
        val next = value.getOrNull(index + 1)
        return previous?.isLetterOrDigit() != true && next?.isLetterOrDigit() != true
    }

    private fun isWesternVowel(char: Char): Boolean = char.lowercaseChar() in westernVowels
}
