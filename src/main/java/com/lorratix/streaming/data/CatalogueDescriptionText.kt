/*
 * Turns a catalogue description that may hold HTML or entity-encoded HTML into plain display text.
 * toDisplayText trims and unwraps quotes, then runs parseOnce up to four times, feeding each
 * plain-text result back in while it still looks like markup, so escaped tags decoded by one pass
 * are parsed by the next. parseOnce drops non-visible elements from a Jsoup body and walks the
 * rest, emitting text and single newlines around breaks and block elements. cleanWhitespace then
 * normalises the result.
 */
package com.lorratix.streaming.data

import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import org.jsoup.select.NodeTraversor
import org.jsoup.select.NodeVisitor

/**
 * Converts catalogue-supplied rich descriptions to visible plain text.
 *
 * Markup is parsed repeatedly so that entity-encoded tags are decoded and stripped as well; text that still looks
 * like markup after the last pass is dropped.
 */
object CatalogueDescriptionText {
    fun toDisplayText(value: String?): String {
        // Null and whitespace-only input both return an empty string before any parsing.
        var current = value?.trim().orEmpty()
        if (current.isBlank()) return ""

        current = current.removeMarkupQuoteWrapper()
        var parsed = parseOnce(current)
        // Parse a small number of decoded fragments for encoded HTML, but never let malformed input loop.
        repeat(MAX_PARSE_PASSES - 1) {
            // return@repeat only skips this iteration; later iterations see the same clean string
            // and skip too, so no more parsing happens.
            if (!parsed.containsPotentialMarkup()) return@repeat
            parsed = parseOnce(parsed.removeMarkupQuoteWrapper())
        }

        val cleaned = parsed.cleanWhitespace()
        // Markup that survives every pass is not shown at all.
        return if (cleaned.containsPotentialMarkup()) "" else cleaned
    }

    /**
     * Any exception from Jsoup parsing or traversal yields an empty string instead of propagating.
     */
    private fun parseOnce(source: String): String = runCatching {
        val body = Jsoup.parseBodyFragment(source).body()
        body.select(NON_VISIBLE_ELEMENTS).remove()

        buildString {
            NodeTraversor.traverse(object : NodeVisitor {
                override fun head(node: Node, depth: Int) {
                    when (node) {
                        is TextNode -> append(node.wholeText)
                        is Element -> when {
                            // br adds a break only on entry, while block elements add one on entry
                            // and exit; adjacent breaks collapse, so "<p>a</p><p>b</p>" traces to
                            // "a\nb\n".
                            node.normalName() == "br" -> appendLineBreak()
                            node.normalName() in blockElements -> appendLineBreak()
                        }
                    }
                }

                override fun tail(node: Node, depth: Int) {
                    val element = node as? Element ?: return
                    if (element.normalName() in blockElements) appendLineBreak()
                }

                private fun StringBuilder.appendLineBreak() {
                    // No break is added at the start or straight after another newline, so markup
                    // alone never produces leading or doubled newlines.
                    if (isNotEmpty() && last() != '\n') append('\n')
                }
            }, body)
        }
    }.getOrDefault("")

    /**
     * Carriage returns become newlines before spaces collapse, so spaces around each newline can
     * be removed and blank lines merged into one.
     */
    private fun String.cleanWhitespace(): String = this
        .replace("\r\n", "\n")
        .replace('\r', '\n')
        .replace('\u00A0', ' ')
        .replace(ZERO_WIDTH_OR_OBJECT_REPLACEMENT, "")
        .replace(HORIZONTAL_WHITESPACE, " ")
        .replace(SPACES_AROUND_LINE_BREAK, "\n")
        .replace(REPEATED_LINE_BREAKS, "\n")
        .trim()

    private fun String.containsPotentialMarkup(): Boolean =
        tagShapedText.containsMatchIn(this) || entityEncodedTag.containsMatchIn(this)

    private fun String.removeMarkupQuoteWrapper(): String {
        // A quote wrapper is stripped only when it encloses a tag-shaped fragment.
        val quotePairs = listOf("\"" to "\"", "&quot;" to "&quot;", "\\\"" to "\\\"")
        for ((prefix, suffix) in quotePairs) {
            // The match ignores case, and a string no longer than both markers together encloses
            // nothing, so it is skipped.
            if (length <= prefix.length + suffix.length) continue
            if (!startsWith(prefix, true) || !endsWith(suffix, true)) continue

            val unwrapped = substring(prefix.length, length - suffix.length).trim()
            // A quoted "<b>x</b>" is unwrapped, but a quoted plain word keeps its quotes.
            if (unwrapped.startsWith('<') && unwrapped.endsWith('>')) return unwrapped
        }
        return this
    }

    private val blockElements = setOf(
        "address", "article", "aside", "blockquote", "dd", "div", "dl", "dt", "figcaption",
        "figure", "footer", "form", "h1", "h2", "h3", "h4", "h5", "h6", "header", "hr", "li",
        "main", "nav", "ol", "p", "pre", "section", "table", "tbody", "td", "tfoot", "th", "thead", "tr", "ul",
    )

    private const val NON_VISIBLE_ELEMENTS = "script, style, template, noscript, iframe, object, embed, svg, math"
    private const val MAX_PARSE_PASSES = 4

    private val tagShapedText = Regex(
        pattern = "<\\s*/?\\s*[A-Za-z][A-Za-z0-9:_-]*(?:\\s[^<>]*?)?/?\\s*>",
        options = setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL),
    )
    /**
     * Matches an escaped tag with any number of "amp;" layers, named or numeric brackets, and at
     * most 1024 characters between them.
     */
    private val entityEncodedTag = Regex(
        pattern = "&(?:amp;)*(?:lt|#0*60|#x0*3c);\\s*/?\\s*[A-Za-z].{0,1024}?&(?:amp;)*(?:gt|#0*62|#x0*3e);",
        options = setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL),
    )
    private val ZERO_WIDTH_OR_OBJECT_REPLACEMENT = Regex("[\\u200B\\u200C\\u200D\\u2060\\uFEFF\\uFFFC]")
    private val HORIZONTAL_WHITESPACE = Regex("[\\p{Zs}\\t\\u000B\\f]+")
    private val SPACES_AROUND_LINE_BREAK = Regex(" *\\n *")
    private val REPEATED_LINE_BREAKS = Regex("\\n{2,}")
}
