package com.lorratix.streaming.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.lorratix.streaming.R
import com.lorratix.streaming.data.PristineRepository
import com.lorratix.streaming.data.SessionStore
import com.lorratix.streaming.playback.catalogueMediaItem
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.PristineHost
import stubs.PristineStubService

@RunWith(RobolectricTestRunner::class)
class PristinePlaybackWidgetTest {
    @Test
    fun thePlayPauseButtonPausesThePlayerAndTheWidgetShowsTheTrack() {
        val app = RuntimeEnvironment.getApplication()
        PristineStubService.start()
        val service = PristineHost.register()
        val player = service.player
        val account = PristineStubService.account
        val repository = PristineRepository(SessionStore(app))
        val track = runBlocking {
            repository.loginWithShopify("https://pristinestreaming.com/", account.shopifyId, account.shopifyToken)
            repository.album("pasc-702").tracks.first()
        }
        val manager = AppWidgetManager.getInstance(app)
        val widgetId = 1
        shadowOf(manager).bindAppWidgetId(widgetId, ComponentName(app, PristinePlaybackWidgetReceiver::class.java))
        player.setMediaItem(catalogueMediaItem(track))
        player.prepare()
        player.play()
        waitUntil { player.isPlaying }

        app.sendBroadcast(Intent(app, PristinePlaybackWidgetReceiver::class.java).setAction(PristinePlaybackWidgetReceiver.ACTION_TOGGLE))
        waitUntil { !player.playWhenReady }
        val title = shadowOf(manager).getViewFor(widgetId).findViewById<TextView>(R.id.widget_title)!!
        assertEquals(track.title, title.text.toString())
        service.onDestroy()
    }

    private fun waitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "Timed out waiting for the player" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }
}
