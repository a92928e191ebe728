/*
 * Key function that ignores its item and always returns null.
 */
package com.lorratix.streaming.ui

private object PlaylistDialogNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
