package com.lorratix.streaming.ui

/** Default key for the track list items: no explicit key. */
internal object FavouriteTracksNullKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument and always returns null, so no item gets a key.
     */
    override fun invoke(item: Any?): Nothing? = null
}
