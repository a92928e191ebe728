/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.lorratix.streaming.ui

object ItemsNullContentType : (Any?) -> Any? {
    override fun invoke(content: Any?): Any? = null
}
