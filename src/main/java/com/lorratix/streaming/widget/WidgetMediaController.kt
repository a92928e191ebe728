/*
 * Builds a short-lived Media3 MediaController to PlaybackService for each widget broadcast. It
 * optionally runs a transport command, redraws all widgets from the controller, then releases the
 * controller and finishes the receiver's pending result. connect races an 8-second main-looper
 * timeout against the build future's listener. An AtomicBoolean makes sure release and finish
 * happen once, whichever side gets there first.
 */
package com.lorratix.streaming.widget

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import com.lorratix.streaming.playback.PlaybackService
import java.util.concurrent.atomic.AtomicBoolean

/** Short-lived MediaController bridge used by widget receivers. */
internal object WidgetMediaController {
    /**
     * This bounds how long the pending broadcast result is held before it is finished anyway.
     */
    private const val RECEIVER_TIMEOUT_MS = 8_000L

    fun refresh(context: Context, pendingResult: BroadcastReceiver.PendingResult) {
        // With an empty action, connect only builds the controller and redraws the widgets.
        connect(context, pendingResult) { /* refresh only */ }
    }

    fun perform(
        context: Context,
        action: String,
        pendingResult: BroadcastReceiver.PendingResult,
    ) {
        connect(context, pendingResult) { controller ->
            when (action) {
                PristinePlaybackWidgetReceiver.ACTION_PREVIOUS ->
                    previous(controller)
                PristinePlaybackWidgetReceiver.ACTION_TOGGLE ->
                    toggle(controller)
                PristinePlaybackWidgetReceiver.ACTION_NEXT ->
                    next(controller)
            }
        }
    }

    private fun connect(
        context: Context,
        pendingResult: BroadcastReceiver.PendingResult,
        action: (MediaController) -> Unit,
    ) {
        val appContext = context.applicationContext
        val token = SessionToken(
            appContext,
            ComponentName(appContext, PlaybackService::class.java),
        )
        val future = MediaController.Builder(appContext, token).buildAsync()
        val handler = Handler(Looper.getMainLooper())
        val finished = AtomicBoolean(false)
        val timeout = Runnable { finish(future, pendingResult, finished) }
        handler.postDelayed(timeout, RECEIVER_TIMEOUT_MS)
        future.addListener(
            {
                // If the timeout already finished and released the future, nothing else runs here.
                if (finished.get()) return@addListener
                // A failed build makes get throw, which becomes null here. The widgets are then
                // left as they are, but the pending result is still finished.
                val controller = runCatching { future.get() }.getOrNull()
                if (controller != null) {
                    // A failing command is swallowed, so the redraw and finish still happen.
                    runCatching { action(controller) }
                    PristinePlaybackWidget.updateAll(appContext, controller)
                }
                handler.removeCallbacks(timeout)
                finish(future, pendingResult, finished)
            },
            ContextCompat.getMainExecutor(appContext),
        )
    }

    private fun finish(
        future: ListenableFuture<MediaController>,
        pendingResult: BroadcastReceiver.PendingResult,
        finished: AtomicBoolean,
    ) {
        // Only the first caller passes this check, so the future is released and the result
        // finished exactly once.
        if (!finished.compareAndSet(false, true)) return
        MediaController.releaseFuture(future)
        pendingResult.finish()
    }

    private fun toggle(player: MediaController) {
        if (player.mediaItemCount == 0) return
        // Pause only when playback is actually wanted and the player is not idle, ended or in
        // error. Every other case falls through to start playback.
        if (
            player.playWhenReady &&
            player.playbackState != Player.STATE_IDLE &&
            player.playbackState != Player.STATE_ENDED &&
            player.playerError == null
        ) {
            player.pause()
            return
        }
        when (player.playbackState) {
            // An idle player must be prepared before play. An ended player is sent back to the
            // default position of the current item first.
            Player.STATE_IDLE -> player.prepare()
            Player.STATE_ENDED -> {
                player.seekToDefaultPosition()
                player.prepare()
            }
        }
        // After an error, preparing again retries playback.
        if (player.playerError != null) player.prepare()
        player.play()
    }

    private fun previous(player: MediaController) {
        if (player.mediaItemCount == 0) return
        // Example: at 5,000 ms the current item restarts. At 2,000 ms the player goes to the
        // previous item if there is one, otherwise it restarts the current item if it is seekable.
        if (player.currentPosition > 3_000L && player.isCurrentMediaItemSeekable) {
            player.seekTo(0L)
        } else if (player.hasPreviousMediaItem()) {
            player.seekToPreviousMediaItem()
        } else if (player.isCurrentMediaItemSeekable) {
            player.seekTo(0L)
        }
    }

    private fun next(player: MediaController) {
        // On the last item this does nothing.
        if (player.hasNextMediaItem()) player.seekToNextMediaItem()
    }
}
