/*
 * Decides whether the help introduction opens by itself, keeping a completion flag in private
 * shared preferences. Once the flag exists, it alone gives the answer. Before that, the package
 * install and update times from the package manager are passed to shouldAutoShowIntroduction. A
 * negative answer is stored at once, so later calls skip the package lookup. A positive answer
 * keeps returning true until the caller invokes markComplete.
 */
package com.lorratix.streaming.help

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

class HelpIntroductionStore(context: Context) {
    private val applicationContext = context.applicationContext
    private val preferences = applicationContext.getSharedPreferences(
        PREFERENCES_NAME,
        Context.MODE_PRIVATE
    )

    fun shouldShowAutomatically(): Boolean {
        if (preferences.contains(COMPLETED_KEY)) {
            return !preferences.getBoolean(COMPLETED_KEY, false)
        }

        val packageInfo = runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                applicationContext.packageManager.getPackageInfo(
                    applicationContext.packageName,
                    PackageManager.PackageInfoFlags.of(0L)
                )
            } else {
                applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0)
            }
        }.getOrNull()
        // A failed lookup leaves both times at zero, which makes the decision false.
        val firstInstallTime = packageInfo?.firstInstallTime ?: 0L
        val lastUpdateTime = packageInfo?.lastUpdateTime ?: firstInstallTime
        val decision = shouldAutoShowIntroduction(
            completionRecorded = false,
            completed = false,
            firstInstallTime = firstInstallTime,
            lastUpdateTime = lastUpdateTime
        )

        if (!decision) markComplete()
        return decision
    }

    fun markComplete() {
        preferences.edit().putBoolean(COMPLETED_KEY, true).apply()
    }

    companion object {
        private const val PREFERENCES_NAME = "pristine_help"
        private const val COMPLETED_KEY = "v1_introduction_complete"
    }
}

// Without a recorded completion, show only on a fresh install that was never updated.
fun shouldAutoShowIntroduction(
    completionRecorded: Boolean,
    completed: Boolean,
    firstInstallTime: Long,
    lastUpdateTime: Long
): Boolean {
    if (completionRecorded) return !completed
    // For example, install and update times both 1700 give true, while an update at 1800 gives
    // false.
    return firstInstallTime > 0L &&
            lastUpdateTime > 0L &&
            firstInstallTime == lastUpdateTime
}
