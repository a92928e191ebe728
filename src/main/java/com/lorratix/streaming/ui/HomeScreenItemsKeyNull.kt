/*
 * A function object that maps any item, including null, to null.
 */
package com.lorratix.streaming.ui

private object HomeScreenItemsKeyNull : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
