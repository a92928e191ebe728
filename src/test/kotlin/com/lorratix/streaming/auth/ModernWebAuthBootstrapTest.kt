/*
 * Logs in on the stub site with the account's email and password to get a session cookie. It
 * checks that ModernWebAuthBootstrap rejects a made-up cookie and stores nothing, then logs in
 * with the real cookie. A SessionStore built afterwards must read back the server, user name and
 * account subject. No stored preference value may contain the token as plain text.
 */
package com.lorratix.streaming.auth

import android.content.Context
import com.lorratix.streaming.data.SessionStore
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.AndroidKeyStoreStandIn
import stubs.PristineStubService

@RunWith(RobolectricTestRunner::class)
class ModernWebAuthBootstrapTest {
    @Test
    fun theSiteCookieBecomesAnEncryptedSessionThatANewStoreReadsBack(): Unit = runBlocking {
        PristineStubService.start()
        AndroidKeyStoreStandIn.register()
        val context = RuntimeEnvironment.getApplication()
        val account = PristineStubService.account
        val form = FormBody.Builder().add("email", account.email).add("password", account.password).build()
        // Redirects are turned off so the login response's own Set-Cookie header is read. Only the
        // name=value part before the first semicolon is kept.
        val cookie = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url("https://pristinestreaming.com/login").post(form).build()).execute()
            .use { it.header("Set-Cookie")!!.substringBefore(';') }

        assertThrows(ModernWebAuthenticationException::class.java) {
            runBlocking { ModernWebAuthBootstrap(SessionStore(context)).login("pristine_session=forged") }
        }
        // The rejected attempt must leave no session behind.
        assertFalse(SessionStore(context).isLoggedIn)
        ModernWebAuthBootstrap(SessionStore(context)).login(cookie)

        // A new store instance, so the values come from storage.
        val reread = SessionStore(context)
        assertTrue(reread.isLoggedIn)
        assertEquals(listOf("https://pristinestreaming.com/", account.name, "acct-1001"),
            listOf(reread.serverUrl, reread.userName, reread.accountSubject))
        val stored = context.getSharedPreferences("pristine_session", Context.MODE_PRIVATE).all.values
        // Every stored value is checked as text, and none may contain the token.
        assertTrue(stored.none { it.toString().contains(reread.token!!) })
    }
}
