/*
 * Selector result: the chosen format and its resolved HTTPS URL.
 */
package com.lorratix.streaming.playback

import okhttp3.HttpUrl

internal data class SelectedStreamSource(
    val format: StreamFormat,
    val url: HttpUrl,
)
