/*
 * Turns artwork URLs into bitmaps through one lazily built Coil ImageLoader. Results go into a
 * byte-sized LRU cache, and concurrent requests for the same URL share one request. load answers
 * from the cache, joins a pending request, or starts a new one. The Coil target's success or error
 * path calls complete, which caches the bitmap and drains the waiting callbacks. Both maps are
 * guarded by the object's monitor.
 */
package com.lorratix.streaming.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.collection.LruCache
import androidx.core.graphics.drawable.toBitmap
import coil.ImageLoader
import coil.request.ImageRequest
import coil.target.Target

/** Small Coil bitmap loader for widget artwork. */
internal object WidgetArtworkLoader {
    private const val ARTWORK_SIZE_PX = 512
    /**
     * The budget is 8 MiB. A 512x512 ARGB_8888 bitmap takes 512*512*4 = 1,048,576 bytes, so about
     * eight artworks fit.
     */
    private const val BITMAP_CACHE_BYTES = 8 * 1024 * 1024

    @Volatile
    private var imageLoader: ImageLoader? = null

    private val bitmapCache = object : LruCache<String, Bitmap>(BITMAP_CACHE_BYTES) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
    }

    /**
     * Maps a URL to the callbacks waiting on it. Having the key present means a request for that
     * URL is already running.
     */
    private val inFlight = mutableMapOf<String, MutableList<(Bitmap?) -> Unit>>()

    fun cached(url: String): Bitmap? = synchronized(this) { bitmapCache.get(url) }

    fun load(context: Context, url: String, onResult: (Bitmap?) -> Unit) {
        synchronized(this) {
            bitmapCache.get(url)?.let {
                // A cache hit invokes the callback synchronously on the caller's thread, while the
                // lock is still held.
                onResult(it)
                return
            }
            inFlight[url]?.let {
                it.add(onResult)
                return
            }
            // The first caller registers itself and goes on to start the request. Later callers
            // for the same URL only wait in this list.
            inFlight[url] = mutableListOf(onResult)
        }

        val appContext = context.applicationContext
        // This is double-checked lazy creation: the volatile read skips the lock once the loader
        // exists.
        val loader = imageLoader ?: synchronized(this) {
            imageLoader ?: ImageLoader.Builder(appContext)
                .crossfade(false)
                .build()
                .also { imageLoader = it }
        }
        loader.enqueue(
            ImageRequest.Builder(appContext)
                .data(url)
                .size(ARTWORK_SIZE_PX)
                .allowHardware(false)
                .target(
                    object : Target {
                        override fun onStart(placeholder: Drawable?) = Unit

                        override fun onError(error: Drawable?) = complete(url, null)

                        override fun onSuccess(result: Drawable) {
                            // The drawable is scaled to a 512x512 square whatever its aspect
                            // ratio. A conversion failure becomes null, just like a load error.
                            val bitmap = runCatching {
                                result.toBitmap(
                                    width = ARTWORK_SIZE_PX,
                                    height = ARTWORK_SIZE_PX,
                                    config = Bitmap.Config.ARGB_8888,
                                )
                            }.getOrNull()
                            complete(url, bitmap)
                        }
                    },
                )
                .build(),
        )
    }

    private fun complete(url: String, bitmap: Bitmap?) {
        // Callbacks are taken under the lock but invoked outside it. A null result is not cached,
        // so a later load retries the URL.
        val callbacks = synchronized(this) {
            if (bitmap != null) bitmapCache.put(url, bitmap)
            inFlight.remove(url).orEmpty()
        }
        callbacks.forEach { it(bitmap) }
    }
}
