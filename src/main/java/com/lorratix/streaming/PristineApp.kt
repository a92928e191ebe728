/*
 * Initialises appearance settings and UI text once, when the application process starts.
 */
package com.lorratix.streaming

import android.app.Application
import com.lorratix.streaming.i18n.UiText
import com.lorratix.streaming.settings.AppearanceSettings

class PristineApp : Application() {
    override fun onCreate() {
        super.onCreate()
        AppearanceSettings.initialize(this)
        UiText.initialize(this)
    }
}
