package com.lorratix.streaming.ui

/**
 * Returns null for every index, so all rows share one content type.
 */
private class ItemsIndexedContentType(
    private val items: List<PlayerUiTrack>
) : Function1<Int, Any?> {
    // All queue rows share one content type.
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return null
    }
}
