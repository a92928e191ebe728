/*
 * Computes the part of a source image that matches the target aspect ratio. A wider source is
 * cropped evenly on the left and right. A taller source keeps its top and is cut from the bottom.
 */
package com.lorratix.streaming.widget

import kotlin.math.roundToInt

internal fun widgetHeroCropRect(
    sourceWidth: Int,
    sourceHeight: Int,
    targetWidth: Int,
    targetHeight: Int,
): WidgetHeroCropRect {
    // Dimensions below 1 are clamped to 1, which keeps both aspect divisions away from zero.
    val sw = sourceWidth.coerceAtLeast(1)
    val sh = sourceHeight.coerceAtLeast(1)
    val dw = targetWidth.coerceAtLeast(1)
    val dh = targetHeight.coerceAtLeast(1)
    val sourceAspect = sw.toDouble() / sh
    val targetAspect = dw.toDouble() / dh
    return if (sourceAspect > targetAspect) {
        // Example: a 1000x500 source into 300x300 gives aspect 2 > 1, so cropWidth is 500 and left
        // is 250.
        val cropWidth = (sh * targetAspect).roundToInt().coerceIn(1, sw)
        WidgetHeroCropRect(
            left = (sw - cropWidth) / 2,
            top = 0,
            width = cropWidth,
            height = sh,
        )
    } else {
        // Example: a 500x1000 source into 400x200 has target aspect 2, so cropHeight is 250 and
        // top stays 0.
        val cropHeight = (sw / targetAspect).roundToInt().coerceIn(1, sh)
        WidgetHeroCropRect(
            left = 0,
            top = 0,
            width = sw,
            height = cropHeight,
        )
    }
}
