/*
 * A pixel rectangle from widgetHeroCropRect, given as an origin plus a size.
 */
package com.lorratix.streaming.widget

internal data class WidgetHeroCropRect(
    val left: Int,
    val top: Int,
    val width: Int,
    val height: Int,
)
