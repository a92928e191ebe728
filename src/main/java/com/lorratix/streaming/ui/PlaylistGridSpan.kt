package com.lorratix.streaming.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// Maps a grid index to the span of the item at that index.
private class PlaylistGridSpan(
    private val span: (LazyGridItemSpanScope, Any) -> GridItemSpan,
    private val items: List<Any>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The span is decided by the item itself, so different items can take different widths.
     */
    override fun invoke(scopeArg: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scopeArg, items[index])
}
