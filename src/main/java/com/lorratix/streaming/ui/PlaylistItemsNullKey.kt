package com.lorratix.streaming.ui

// Default item mapping that yields no key or content type.
private object PlaylistItemsNullKey : Function1<Any?, Nothing?> {
    /**
     * Returning null lets the lazy layout fall back to its defaults.
     */
    override fun invoke(item: Any?): Nothing? = null
}
