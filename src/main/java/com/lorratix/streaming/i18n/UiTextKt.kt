@file:JvmName("UiTextKt")

package com.lorratix.streaming.i18n

/**
 * Top-level shorthand so callers can write tr("...") instead of UiText.text.
 */
fun tr(key: String, vararg arguments: Any): String = UiText.text(key, *arguments)
