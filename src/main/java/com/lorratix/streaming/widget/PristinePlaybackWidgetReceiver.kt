/*
 * Routes app widget broadcasts to the redraw and playback-control code. A package replacement
 * redraws every widget of this provider by id. The three button actions go to
 * WidgetMediaController.perform. The standard update, options-changed and enabled broadcasts pass
 * through AppWidgetProvider's own dispatch and then also start a controller-backed refresh. The
 * button and refresh paths call goAsync, so the receiver stays alive until WidgetMediaController
 * finishes that pending result.
 */
package com.lorratix.streaming.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle

class PristinePlaybackWidgetReceiver : AppWidgetProvider() {
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
    ) {
        PristinePlaybackWidget.updateWidgetIds(context, appWidgetIds)
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle,
    ) {
        PristinePlaybackWidget.updateWidgetIds(context, intArrayOf(appWidgetId))
    }

    override fun onReceive(context: Context, intent: Intent) {
        // This returns before super.onReceive, so a package replacement only gets the id-based
        // redraw and no controller connection.
        if (intent.action == Intent.ACTION_MY_PACKAGE_REPLACED) {
            val widgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(
                ComponentName(context, PristinePlaybackWidgetReceiver::class.java),
            )
            PristinePlaybackWidget.updateWidgetIds(context, widgetIds)
            return
        }
        when (intent.action) {
            // Button actions return before super.onReceive, so AppWidgetProvider never dispatches
            // them. The goAsync result is finished later by WidgetMediaController.
            ACTION_PREVIOUS, ACTION_TOGGLE, ACTION_NEXT -> {
                WidgetMediaController.perform(
                    context = context,
                    action = intent.action.orEmpty(),
                    pendingResult = goAsync(),
                )
                return
            }
        }
        super.onReceive(context, intent)
        // After super has already called onUpdate or onAppWidgetOptionsChanged, these actions also
        // get a second redraw backed by a live controller.
        when (intent.action) {
            AppWidgetManager.ACTION_APPWIDGET_UPDATE,
            AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED,
            AppWidgetManager.ACTION_APPWIDGET_ENABLED,
            -> WidgetMediaController.refresh(context, goAsync())
        }
    }

    companion object {
        const val ACTION_PREVIOUS = "com.lorratix.streaming.widget.action.PREVIOUS"
        const val ACTION_TOGGLE = "com.lorratix.streaming.widget.action.TOGGLE"
        const val ACTION_NEXT = "com.lorratix.streaming.widget.action.NEXT"
    }
}
