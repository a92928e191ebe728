/*
 * Lists the app's top-level destinations, each with an icon and a label looked up through tr.
 */
package com.lorratix.streaming.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.ViewModule
import androidx.compose.ui.graphics.vector.ImageVector
import com.lorratix.streaming.i18n.tr

enum class AppDestination(private val labelKey: String, val icon: ImageVector) {
    Home("Home", Icons.Default.Home),
    Browse("Browse", Icons.Default.ViewModule),
    Search("Search", Icons.Default.Search),
    Library("Library", Icons.Default.LibraryMusic),
    Help("Help", Icons.AutoMirrored.Filled.HelpOutline);
    /**
     * The label is computed on each access rather than stored, so any change in what tr returns
     * for the key shows up on the next read.
     */
    val label: String get() = tr(labelKey)
}
