/*
 * Thread-safe map from request URI to its recorded format. A new record for the same URI replaces
 * the old one, and unknown URIs give null.
 */
package com.lorratix.streaming.playback

import java.util.concurrent.ConcurrentHashMap

internal object PlaybackFormatRegistry {
  private val formats = ConcurrentHashMap<String, StreamFormat>()

  fun record(requestUri: String, format: StreamFormat) {
    formats[requestUri] = format
  }

  fun formatFor(requestUri: String): StreamFormat? = formats[requestUri]

  fun clear() {
    formats.clear()
  }
}
