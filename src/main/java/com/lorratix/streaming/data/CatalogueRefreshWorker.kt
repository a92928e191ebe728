/*
 * Downloads the whole catalogue for the signed-in server in the background and publishes it as one
 * snapshot. doWork reads the session, marks the snapshot store RUNNING, and fills five lists
 * through boundedCatalogueRefresh. It publishes them only if the server and login are unchanged
 * once every load returns. Errors become a store status and a WorkManager result, and sign-in is
 * flagged only when the rejected key is still the current one. The companion enqueues a unique
 * one-off run and a 12-hour periodic schedule.
 */
package com.lorratix.streaming.data

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import retrofit2.HttpException

class CatalogueRefreshWorker(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {
    override suspend fun doWork(): Result {
        val session = SessionStore(applicationContext)
        // With no server configured there is nothing to refresh, so it returns success and
        // WorkManager does not retry.
        val server = session.serverUrl ?: return Result.success()
        // Returns failure rather than retry, because no attempt can succeed until the user signs
        // in again.
        if (session.signInRequired) return Result.failure()
        val snapshotStore = CatalogueSnapshotStore(applicationContext).also {
            it.setStatus("RUNNING")
        }
        return try {
            val repo = PristineRepository(session)
            // Each task lambda below assigns one of these lists, so a list stays empty only if its
            // task never completes.
            var albums = emptyList<Album>()
            var recent = emptyList<Album>()
            var composers = emptyList<CatalogueContributor>()
            var artists = emptyList<CatalogueContributor>()
            var ensembles = emptyList<CatalogueContributor>()
            // Each task pages through one endpoint with CompleteCataloguePager, passing an id
            // selector for its item type.
            boundedCatalogueRefresh(
                listOf<suspend () -> Unit>(
                    { albums = CompleteCataloguePager.load(Album::id) { page, pageSize -> repo.albumsPage(page, pageSize) } },
                    { recent = CompleteCataloguePager.load(Album::id) { page, pageSize -> repo.newAlbumsPage(page, pageSize) } },
                    { composers = CompleteCataloguePager.load(CatalogueContributor::id) { page, pageSize -> repo.composersPage(page, pageSize) } },
                    { artists = CompleteCataloguePager.load(CatalogueContributor::id) { page, pageSize -> repo.artistsPage(page, pageSize) } },
                    { ensembles = CompleteCataloguePager.load(CatalogueContributor::id) { page, pageSize -> repo.ensemblesPage(page, pageSize) } }
                )
            )
            // The loads suspend, so the server or login may change meanwhile. Publishing then
            // would store another account's data under the old source.
            if (server == session.serverUrl && session.isLoggedIn && !isStopped) {
                val now = System.currentTimeMillis()
                // Tracks are emptied on every album, so the snapshot holds album-level rows only.
                snapshotStore.publish(
                    CatalogueSnapshot(
                        source = server,
                        completedAt = now,
                        albums = albums.map { it.copy(tracks = emptyList()) },
                        newAlbums = recent.map { it.copy(tracks = emptyList()) },
                        composers = composers,
                        artists = artists,
                        ensembles = ensembles
                    )
                )
            }
            // Success also covers a skipped publish, since stale data is not an error worth
            // retrying.
            Result.success()
        } catch (error: CancellationException) {
            // Rethrown so cancellation propagates instead of reaching the generic handler below.
            throw error
        } catch (error: Exception) {
            // An error from a stopped run, or one whose server has since changed, is dropped as
            // success.
            if (!isStopped && session.serverUrl == server) {
                val expired = CatalogueRequestFailurePolicy.isSessionExpired(error)
                if (expired) {
                    // Only flag sign-in when the rejected key is still the current one.
                    val key = (error as? HttpException)
                        ?.response()?.raw()?.request?.header(CATALOGUE_API_KEY)
                    // Retries when the key is unreadable or the session has already moved to
                    // another key.
                    if (key == null || !session.markSignInRequiredIfCurrent(key)) return Result.retry()
                }
                snapshotStore.setStatus(if (expired) "AUTH_REQUIRED"
                else "FAILED")
                // For example, an IncompleteCatalogueException retries while runAttemptCount is 0
                // or 1 and fails at 2. Other non-expiry errors always retry.
                if (
                    expired ||
                    (error is IncompleteCatalogueException && runAttemptCount >= 2)
                ) Result.failure() else Result.retry()
            } else Result.success()
        }
    }

    companion object {
        /**
         * enqueue uses this name, so only one catalogue refresh exists at a time.
         */
        const val WORK_NAME = "pristine-v1-complete-catalogue"
        fun enqueue(context: Context, afterSignIn: Boolean = false) {
            val request = OneTimeWorkRequestBuilder<CatalogueRefreshWorker>()
                .setConstraints(
                    Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                )
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .build()
            // After sign-in, REPLACE drops a run still using old credentials. Otherwise KEEP
            // leaves pending work untouched.
            WorkManager.getInstance(context).enqueueUniqueWork(
                WORK_NAME,
                if (afterSignIn) ExistingWorkPolicy.REPLACE else ExistingWorkPolicy.KEEP,
                request
            )
        }

        fun schedule(context: Context) {
            // KEEP means repeated calls do not restart the 12-hour period.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "pristine-v1-catalogue-schedule",
                ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequestBuilder<CatalogueScheduleWorker>(12, TimeUnit.HOURS).build()
            )
        }
    }
}
