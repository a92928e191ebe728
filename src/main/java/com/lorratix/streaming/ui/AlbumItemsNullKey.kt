package com.lorratix.streaming.ui

// Default item mapping that yields no key or content type.
private object AlbumItemsNullKey : Function1<Any?, Nothing?> {
    /**
     * Null means no custom key or content type for the item.
     */
    override fun invoke(item: Any?): Nothing? = null
}
