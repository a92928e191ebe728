/*
 * Turns an optional item key function into an index-based one, and a null key stays null.
 */
package com.lorratix.streaming.ui

private fun HomeScreenItemsKey(
    key: ((item: Any) -> Any)?,
    items: List<Any>,
): ((Int) -> Any)? = key?.run { { this(items[it]) } }
