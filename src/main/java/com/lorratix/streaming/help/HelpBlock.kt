package com.lorratix.streaming.help

/**
 * One part of a topic's body. Sealed, so the reader and the search handle every kind.
 */
sealed class HelpBlock {
    data class Heading(val text: String) : HelpBlock()
    data class Paragraph(val text: String) : HelpBlock()
    data class Bullets(val items: List<String>) : HelpBlock()
    /**
     * Both the label and the explanation of each icon are searchable.
     */
    data class Icons(val items: List<HelpIconExplanation>) : HelpBlock()
}
