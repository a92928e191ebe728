/*
 * Runs as a WorkManager job and enqueues a catalogue refresh only while the stored session is
 * logged in and does not need a new sign-in.
 */
package com.lorratix.streaming.data

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

class CatalogueScheduleWorker(
    context: Context,
    parameters: WorkerParameters,
) : Worker(context, parameters) {

    override fun doWork(): Result {
        val store = SessionStore(applicationContext)
        if (store.isLoggedIn && !store.signInRequired) {
            CatalogueRefreshWorker.enqueue(applicationContext)
        }
        // The job reports success even when no refresh was enqueued.
        return Result.success()
    }
}
