/*
 * Turns a media3 playback error into a fallback trigger and decides whether a FLAC stream should
 * be retried as MP3. The exception overload walks the whole cause chain once. From it, it pulls
 * the first stream failure reason, the first HTTP response code and three boolean failure flags.
 * It then hands these to the primitive overload, which checks them in a fixed priority order.
 * shouldTryMp3 takes the resulting trigger.
 */
package com.lorratix.streaming.playback

import androidx.media3.common.PlaybackException
import androidx.media3.datasource.HttpDataSource
import java.io.EOFException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.cert.CertificateException
import javax.net.ssl.SSLException

object PlaybackFallbackPolicy {
  internal fun classify(error: PlaybackException): StreamFallbackTrigger {
    // The list starts with the error itself and follows cause links until one is null.
    val causes = generateSequence<Throwable>(error) { it.cause }.toList()
    // If several causes match, the outermost one wins.
    val streamReason = causes.filterIsInstance<PristineStreamException>().firstOrNull()?.reason
    val httpStatus = causes.filterIsInstance<HttpDataSource.InvalidResponseCodeException>().firstOrNull()?.responseCode
    return classify(
      errorCode = error.errorCode,
      streamFailure = streamReason,
      httpStatus = httpStatus,
      transportFailure = causes.any {
        it is SocketTimeoutException || it is SocketException || it is EOFException
      },
      trustFailure = causes.any { it is SSLException || it is CertificateException },
      nameResolutionFailure = causes.any { it is UnknownHostException },
    )
  }

  internal fun classify(
    errorCode: Int,
    streamFailure: PristineStreamFailure? = null,
    httpStatus: Int? = null,
    transportFailure: Boolean = false,
    trustFailure: Boolean = false,
    nameResolutionFailure: Boolean = false,
  ): StreamFallbackTrigger {
    // A stream failure suppresses fallback outright, even when an HTTP status or a network error
    // code is also present.
    if (streamFailure != null) return StreamFallbackTrigger.NONE
    // TLS, certificate and DNS failures never trigger fallback, whatever the error code says.
    if (trustFailure || nameResolutionFailure) return StreamFallbackTrigger.NONE
    // Any HTTP status overrides errorCode. For example, 404 or 503 gives HTTP, while 403 gives
    // NONE even if the code would have meant NETWORK.
    if (httpStatus != null) return when (httpStatus) {
      404, 408, 410, in 500..599 -> StreamFallbackTrigger.HTTP
      else -> StreamFallbackTrigger.NONE
    }
    return when (errorCode) {
      PlaybackException.ERROR_CODE_TIMEOUT -> StreamFallbackTrigger.NETWORK
      // An unspecified IO error counts as network only when a socket, timeout or EOF exception
      // appears in the chain.
      PlaybackException.ERROR_CODE_IO_UNSPECIFIED -> {
        if (transportFailure) StreamFallbackTrigger.NETWORK else StreamFallbackTrigger.NONE
      }

      PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
      PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT,
      -> StreamFallbackTrigger.NETWORK

      PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE,
      PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND,
      -> StreamFallbackTrigger.HTTP

      PlaybackException.ERROR_CODE_DECODER_INIT_FAILED,
      PlaybackException.ERROR_CODE_DECODING_FAILED,
      PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED,
      PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED,
      PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED,
      -> StreamFallbackTrigger.FORMAT

      else -> StreamFallbackTrigger.NONE
    }
  }

  /**
   * Fallback applies only when FLAC is active; any trigger other than NONE qualifies.
   */
  internal fun shouldTryMp3(
    activeFormat: StreamFormat,
    trigger: StreamFallbackTrigger,
  ): Boolean = activeFormat == StreamFormat.FLAC && trigger != StreamFallbackTrigger.NONE
}
