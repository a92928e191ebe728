package com.lorratix.streaming.ui

/**
 * Default per-item lambda used by [SearchResultsList].
 * It ignores the argument and returns null.
 */
object SearchResultsDefaultKey : (Any?) -> Any? {
    /**
     * Returning null for every item means no item gets a specific value.
     */
    override fun invoke(value: Any?): Any? = null
}
