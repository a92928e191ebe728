/*
 * Turns a playback snapshot into `RemoteViews` for every home-screen widget. `updateAll` reads the
 * player into a `WidgetPlaybackState`, stores it, and renders it to each widget id registered for
 * `PristinePlaybackWidgetReceiver`. `updateWidgetIds` renders the stored snapshot instead, so
 * widgets can be redrawn with no player at hand. Each widget gets a layout picked from its
 * reported size, and its buttons send broadcasts back to the receiver. Artwork comes only from
 * `WidgetArtworkLoader`'s cache. A cache miss starts a load, and a successful load redraws the
 * same widgets from the stored state.
 */
package com.lorratix.streaming.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.RemoteViews
import androidx.media3.common.C
import androidx.media3.common.Player
import com.lorratix.streaming.R
import com.lorratix.streaming.i18n.tr
import com.lorratix.streaming.playback.PlaybackFormatRegistry

/** Draws the home-screen widget from the player, or from the last state stored for it. */
object PristinePlaybackWidget {
    /**
     * The crop target uses the same value for both sides, so the artwork is cut to a square.
     */
    private const val ARTWORK_SIZE_DP = 56
    /**
     * These two limits are compared with the size options each widget reports, in dp.
     */
    private const val WIDE_MIN_WIDTH_DP = 250
    private const val TALL_MIN_HEIGHT_DP = 110

    /**
     * This path reads back whatever `updateAll` last stored, so the widget can be drawn when no
     * player is at hand.
     */
    fun updateWidgetIds(context: Context, widgetIds: IntArray) {
        render(context, WidgetPlaybackStateStore(context).read(), widgetIds)
    }

    fun updateAll(context: Context, player: Player) {
        // With no current media item the default state is drawn; none of the player's fields are
        // read.
        val item = player.currentMediaItem
        val metadata = item?.mediaMetadata
        val state = if (item == null) {
            WidgetPlaybackState()
        } else {
            WidgetPlaybackState(
                hasMedia = true,
                title = metadata?.title?.toString().orEmpty(),
                artist = metadata?.artist?.toString().orEmpty(),
                album = metadata?.albumTitle?.toString().orEmpty(),
                artworkUrl = metadata?.artworkUri?.toString(),
                positionMs = player.currentPosition,
                durationMs = player.duration.takeIf { it != C.TIME_UNSET } ?: 0L,
                phase = if (player.playerError != null) WidgetPlaybackPhase.ERROR else player.playbackState.toWidgetPlaybackPhase(),
                isPlaying = player.isPlaying,
                playWhenReady = player.playWhenReady,
                quality = item.localConfiguration?.uri?.let { PlaybackFormatRegistry.formatFor(it.toString()) }?.name.orEmpty(),
                canGoPrevious = player.hasPreviousMediaItem() || player.isCurrentMediaItemSeekable,
                canGoNext = player.hasNextMediaItem(),
            )
        }.safeForDisplay()
        // The state is written before rendering. A later `updateWidgetIds`, such as the one
        // triggered by loaded artwork, then reads this same snapshot.
        WidgetPlaybackStateStore(context).write(state)
        // This finds every placed instance of this widget, so all of them get the new state.
        val widgetIds = AppWidgetManager.getInstance(context)
            .getAppWidgetIds(ComponentName(context, PristinePlaybackWidgetReceiver::class.java))
        render(context, state, widgetIds)
    }

    private fun render(context: Context, state: WidgetPlaybackState, widgetIds: IntArray) {
        val manager = AppWidgetManager.getInstance(context)
        for (widgetId in widgetIds) {
            // Views are built per widget because each one reports its own size options and so may
            // need a different layout.
            manager.updateAppWidget(widgetId, views(context, state, manager.getAppWidgetOptions(widgetId)))
        }
        // Artwork not yet cached is fetched once; the widgets are drawn again when it arrives.
        val url = state.artworkUrl ?: return
        // Only a miss starts a load. The callback redraws the same ids only when a bitmap arrives,
        // and that redraw finds it in the cache.
        if (WidgetArtworkLoader.cached(url) == null) {
            WidgetArtworkLoader.load(context, url) { bitmap ->
                if (bitmap != null) updateWidgetIds(context, widgetIds)
            }
        }
    }

    private fun views(context: Context, state: WidgetPlaybackState, options: Bundle): RemoteViews {
        // Width is tested with the minimum width and height with the maximum height. For example,
        // a minimum width of 260 and a maximum height of 100 give the wide layout. A missing
        // option reads as 0, which gives the compact layout.
        val wide = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) >= WIDE_MIN_WIDTH_DP
        val tall = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) >= TALL_MIN_HEIGHT_DP
        val layout = when {
            tall && wide -> R.layout.widget_pristine_tall_wide
            tall -> R.layout.widget_pristine_tall_narrow
            wide -> R.layout.widget_pristine_wide
            else -> R.layout.widget_pristine_compact
        }
        // Every view is set on each render, because the views replace whatever the widget showed
        // before.
        return RemoteViews(context.packageName, layout).apply {
            setTextViewText(R.id.widget_title, state.title)
            setTextViewText(R.id.widget_subtitle, state.subtitle)
            setTextViewText(R.id.widget_status, state.status)
            // The progress value is on a 0..`WIDGET_PROGRESS_MAX` scale and is never shown as
            // indeterminate.
            setProgressBar(R.id.widget_progress, WIDGET_PROGRESS_MAX, state.progress, false)
            setTextViewText(R.id.widget_elapsed, state.elapsed)
            // The icon and its content description both follow `showPause`, so what screen readers
            // hear matches the icon drawn.
            setImageViewResource(R.id.widget_play_pause, if (state.showPause) R.drawable.ic_widget_pause else R.drawable.ic_widget_play)
            setContentDescription(R.id.widget_play_pause, tr(if (state.showPause) "Pause" else "Play"))
            // `setEnabled` is called by name on the remote button views, so a disabled button
            // shows as disabled.
            setBoolean(R.id.widget_previous, "setEnabled", state.canGoPrevious)
            setBoolean(R.id.widget_next, "setEnabled", state.canGoNext)
            // Each button sends a broadcast to the widget receiver, carrying its own action
            // string.
            setOnClickPendingIntent(R.id.widget_previous, action(context, PristinePlaybackWidgetReceiver.ACTION_PREVIOUS))
            setOnClickPendingIntent(R.id.widget_play_pause, action(context, PristinePlaybackWidgetReceiver.ACTION_TOGGLE))
            setOnClickPendingIntent(R.id.widget_next, action(context, PristinePlaybackWidgetReceiver.ACTION_NEXT))
            // Only an already-cached bitmap is used, so building the views never waits on a
            // download.
            val artwork = state.artworkUrl?.let(WidgetArtworkLoader::cached)
            if (artwork != null) {
                setImageViewBitmap(R.id.widget_artwork, artwork.heroCrop())
            } else {
                setImageViewResource(R.id.widget_artwork, R.drawable.ic_widget_artwork_placeholder)
            }
        }
    }

    private fun Bitmap.heroCrop(): Bitmap {
        // `createBitmap` copies the region of the source returned by `widgetHeroCropRect` into a
        // new bitmap.
        val crop = widgetHeroCropRect(width, height, ARTWORK_SIZE_DP, ARTWORK_SIZE_DP)
        return Bitmap.createBitmap(this, crop.left, crop.top, crop.width, crop.height)
    }

    /**
     * Each action string gets its own request code from its hash, so the three buttons get
     * separate pending intents. `FLAG_UPDATE_CURRENT` refreshes an existing one, and
     * `FLAG_IMMUTABLE` keeps the intent from being changed by whoever fires it.
     */
    private fun action(context: Context, action: String): PendingIntent =
        PendingIntent.getBroadcast(
            context,
            action.hashCode(),
            Intent(context, PristinePlaybackWidgetReceiver::class.java).setAction(action),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
}
