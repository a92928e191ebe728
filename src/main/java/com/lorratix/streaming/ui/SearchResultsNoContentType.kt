/*
 * Returns null as the content type for every item, whatever it is.
 */
package com.lorratix.streaming.ui

internal object SearchResultsNoContentType : (Any) -> Nothing? {

    override fun invoke(item: Any): Nothing? = null
}
