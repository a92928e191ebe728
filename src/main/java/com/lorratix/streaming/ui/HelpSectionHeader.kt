/*
 * Draws a HelpSection's title as a heading inside a lazy list item. HelpHomeSectionHeader builds a
 * HelpSectionHeader for the section and calls its Content extension on the caller's LazyItemScope.
 */
package com.lorratix.streaming.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.lorratix.streaming.help.HelpSection

private class HelpSectionHeader(
    private val section: HelpSection,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The heading semantics let accessibility services jump between section titles. The
        // padding is uneven, 12 dp above and 1 dp below, so the title sits close to whatever
        // follows it.
        Text(
            section.title,
            modifier = Modifier
                .padding(top = 12.dp, bottom = 1.dp)
                .semantics { heading() },
            color = pristineGold,
            style = MaterialTheme.typography.titleLarge,
        )
    }
}

/**
 * A new wrapper is built on each call, and with brings its Content extension into scope.
 */
@Composable
internal fun LazyItemScope.HelpHomeSectionHeader(section: HelpSection) =
    with(HelpSectionHeader(section)) { Content() }
