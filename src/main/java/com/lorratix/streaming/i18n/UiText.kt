/*
 * Turns string keys into localized text, preferring the first per-app locale from
 * AppCompatDelegate over the stored context's own configuration. initialize must run before keys
 * resolve; until then the key itself serves as the text. tr is shorthand for text.
 */
package com.lorratix.streaming.i18n

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import java.util.Locale

object UiText {
    private var context: Context? = null

    fun initialize(context: Context) {
        this.context = context.applicationContext
    }

    fun text(key: String, vararg arguments: Any): String {
        val baseContext = context
        val appLocale = if (baseContext != null) {
            AppCompatDelegate.getApplicationLocales()
                .takeUnless { it.isEmpty }
                ?.get(0)
        } else {
            null
        }

        // A configuration copy carrying the per-app locale yields a context whose getString reads
        // that locale's resources.
        val localizedContext = if (baseContext != null && appLocale != null) {
            baseContext.createConfigurationContext(
                Configuration(baseContext.resources.configuration).apply {
                    setLocale(appLocale)
                }
            )
        } else {
            baseContext
        }

        val localized = NativeTextResources.ids[key]
            ?.let { resourceId -> localizedContext?.getString(resourceId) }
            ?: key

        // With no arguments, String.format is skipped, so a literal % stays as written.
        return if (arguments.isEmpty()) {
            localized
        } else {
            val formatLocale = appLocale ?: Locale.getDefault()
            String.format(formatLocale, localized, *arguments)
        }
    }
}

fun tr(key: String, vararg arguments: Any): String = UiText.text(key, *arguments)
