/*
 * Tests how an expired or unknown API key is handled. The repository renews an expired key once
 * and retries the call, and it falls back to a site cookie when renewal is refused. The catalogue
 * refresh worker fails and records that sign-in is required. The setup starts the stub and creates
 * one SessionStore, shared by the repository and the assertions. It then clears the refresher's
 * static coordinator map by reflection. The worker is built by hand with a direct executor and run
 * through doWork.
 */
package com.lorratix.streaming.data

import android.webkit.CookieManager
import android.content.Context
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.util.UUID
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.AndroidKeyStoreStandIn
import stubs.PristineStubService

@RunWith(RobolectricTestRunner::class)
class PristineSessionRenewalTest {
    private val server = "https://pristinestreaming.com/"
    /**
     * JUnit creates a new instance for each test, so this is that test's application.
     */
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var store: SessionStore
    private lateinit var repository: PristineRepository

    @Before
    fun setUp() {
        PristineStubService.start()
        AndroidKeyStoreStandIn.register()
        store = SessionStore(context)
        repository = PristineRepository(store)
        // The refresher's renewal coordinators are JVM-wide, each bound to the store that made it;
        // Robolectric gives each test a new application and store, so each test starts without them.
        (PristineSessionRefresher::class.java.getDeclaredField("coordinators")
            .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @Test
    fun anExpiredKeyIsRenewedOnceAndTheCallRetried(): Unit = runBlocking {
        val account = PristineStubService.account
        repository.loginWithShopify(server, account.shopifyId, account.shopifyToken)
        // The key from before expiry, kept for comparison.
        val expired = store.token!!
        PristineStubService.expireKey(expired)

        // The call still returns the full total of 12, despite the expired key.
        assertEquals(12, repository.albumsPage().total)
        // After the renewal, the store holds a different key.
        val renewed = store.token
        assertNotEquals(expired, renewed)
        // A second call must keep the renewed key, which shows that renewal happened once rather
        // than on every call.
        repository.composersPage()
        assertEquals(renewed, store.token)
    }

    @Test
    fun aRefusedRenewalFallsBackToTheSiteCookie(): Unit = runBlocking {
        val account = PristineStubService.account
        val form = FormBody.Builder().add("email", account.email).add("password", account.password).build()
        // Logs in on the stub site and hands the response's cookie to CookieManager for the
        // server.
        OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(server + "login").post(form).build()).execute()
            .use { CookieManager.getInstance().setCookie(server, it.header("Set-Cookie")) }
        // Stores a key the stub never issued, together with the account subject.
        store.save(server, "pk_never_issued", account.name, accountSubject = "acct-1001")

        assertEquals(12, repository.albumsPage().total)
        // The refused key was replaced, so the cookie route stored a new session.
        assertNotEquals("pk_never_issued", store.token)
    }

    @Test
    fun aRefusedRenewalMarksSignInRequired(): Unit = runBlocking {
        // A key the stub never issued, with no account subject and no site sign-in in this test.
        store.save(server, "pk_never_issued", "Test Listener")

        // doWork is called directly, so the worker runs on this thread without WorkManager.
        assertEquals(ListenableWorker.Result.failure(), refreshWorker().doWork())
        // The failed renewal must flag the session as needing sign-in.
        assertTrue(store.signInRequired)
        // The snapshot store records the reason the refresh failed.
        assertEquals("AUTH_REQUIRED", CatalogueSnapshotStore(context).getStatus())
    }

    private fun refreshWorker(): CatalogueRefreshWorker {
        // Runs each task on the calling thread, so the background work happens inline.
        val direct = Executor { it.run() }
        // The parameters are filled in order: a random id, empty input, no tags, default runtime
        // extras, run attempt 0 and generation 0, then the executors and the updaters.
        return CatalogueRefreshWorker(
            context,
            WorkerParameters(
                UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
                direct, Dispatchers.Default, WorkManagerTaskExecutor(direct),
                object : WorkerFactory() {
                    // Returns null for any worker name; the worker here is constructed directly
                    // rather than through this factory.
                    override fun createWorker(context: Context, name: String, parameters: WorkerParameters) = null
                },
                ProgressUpdater { _, _, _ -> error("unused") }, ForegroundUpdater { _, _, _ -> error("unused") },
            ),
        )
    }
}
