/*
 * Keeps the theme choice ("system", "light" or "dark") in a StateFlow, stores it in the
 * "appearance" preferences and applies it as the AppCompat night mode; it also sets the app
 * locales. initialize must run before setTheme, because setTheme writes through the context that
 * initialize stores.
 */
package com.lorratix.streaming.settings

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object AppearanceSettings {
    private val _theme = MutableStateFlow("system")
    val theme: StateFlow<String> = _theme.asStateFlow()
    private lateinit var context: Context

    fun initialize(context: Context) {
        this.context = context.applicationContext
        _theme.value = context.getSharedPreferences("appearance", Context.MODE_PRIVATE)
            .getString("theme", "system") ?: "system"
        applyNightMode(_theme.value)
    }

    fun setTheme(value: String) {
        require(value in listOf("system", "light", "dark"))
        // commit writes synchronously and reports success, so the flow and night mode change only
        // after the value is stored, and a failed write leaves both unchanged.
        if (context.getSharedPreferences("appearance", Context.MODE_PRIVATE).edit()
                .putString("theme", value).commit()
        ) {
            _theme.value = value
            applyNightMode(value)
        }
    }

    /**
     * Any value other than light or dark, including an unknown stored one, follows the system
     * setting.
     */
    private fun applyNightMode(value: String) = AppCompatDelegate.setDefaultNightMode(
        when(value){"light"->AppCompatDelegate.MODE_NIGHT_NO;"dark"->AppCompatDelegate.MODE_NIGHT_YES;else->AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM}
    )
    fun setLanguage(tag: String) {
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(tag))
    }
}
