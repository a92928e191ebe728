@file:JvmName("HelpIntroductionStoreKt")

package com.lorratix.streaming.help

// Without a recorded completion, show only on a fresh install that was never updated.
fun shouldAutoShowIntroduction(
    completionRecorded: Boolean,
    completed: Boolean,
    firstInstallTime: Long,
    lastUpdateTime: Long
): Boolean {
    // For example, install and update both at 1000 shows; 1000 and 2000 does not; 0 never does.
    if (completionRecorded) return !completed
    return firstInstallTime > 0L &&
            lastUpdateTime > 0L &&
            firstInstallTime == lastUpdateTime
}
