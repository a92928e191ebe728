/*
 * Lists the browse categories. Each label is translated through tr on every read, using its
 * English text as the key.
 */
package com.lorratix.streaming.ui

import com.lorratix.streaming.i18n.tr

enum class BrowseCategory(private val labelKey: String) {
    Albums("Albums"),
    New("New releases"),
    Composers("Composers"),
    Artists("Artists"),
    Ensembles("Ensembles");

    val label: String get() = tr(labelKey)
}
