/*
 * Keeps one server session (server URL, token, user name, account subject) encrypted by a
 * keystore-backed cipher in private SharedPreferences, and moves older plain-text keys into that
 * encrypted form. Every read goes through currentSession, which returns the volatile cached copy
 * while the stored ciphertext still matches it and otherwise reloads through loadOrMigrate.
 * Writers (save, clear and the IfCurrent methods) hold a lock that lives in the companion object,
 * so all instances share it, and they commit synchronously before updating the cache. A separate
 * sign-in-required flag is set by markSignInRequiredIfCurrent and removed by save and clear.
 */
package com.lorratix.streaming.data

import android.content.Context
import android.content.SharedPreferences
import com.lorratix.streaming.security.AndroidKeystoreSessionCipher
import java.net.URI

class SessionStore private constructor(
    context: Context,
    private val preferencesName: String,
    private val cipher: AndroidKeystoreSessionCipher,
) {
    private val preferences = context.applicationContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
    /**
     * Pairs the ciphertext string the cache was built from with its decoded session; a null
     * payload with a non-null session means a legacy session that has not been encrypted yet.
     */
    private data class CachedSession(
        val encryptedPayload: String?,
        val session: StoredSession?,
    )

    @Volatile
    private var cached = synchronized(stateLock) { loadOrMigrate() }

    constructor(context: Context) : this(
        context = context,
        preferencesName = PREFERENCES_NAME,
        cipher = AndroidKeystoreSessionCipher(KEY_ALIAS),
    )

    constructor(context: Context, preferencesName: String, keyAlias: String) : this(
        context = context,
        preferencesName = preferencesName,
        cipher = AndroidKeystoreSessionCipher(keyAlias),
    )

    val serverUrl: String? get() = currentSession()?.serverUrl
    val token: String? get() = currentSession()?.token
    val userName: String? get() = currentSession()?.userName
    val accountSubject: String? get() = currentSession()?.accountSubject
    val signInRequired: Boolean get() = preferences.getBoolean(SIGN_IN_REQUIRED_KEY, false)
    /**
     * True only when a session exists and both its server URL and token are non-blank.
     */
    val isLoggedIn: Boolean get() = currentSession()?.let { it.serverUrl.isNotBlank() && it.token.isNotBlank() } == true

    fun save(
        serverUrl: String,
        token: String,
        userName: String?,
        accountSubject: String? = null,
    ) {
        synchronized(stateLock) {
            require(validateServer(serverUrl)) { "Enter a valid HTTPS server URL" }
            require(token.isNotBlank()) { "The Pristine API key must not be blank" }
            val session = StoredSession(
                serverUrl = normalizeServer(serverUrl),
                token = token,
                userName = userName?.takeIf { it.isNotBlank() },
                accountSubject = accountSubject,
            )
            // Verify the encrypted payload round-trips before persisting it.
            val encrypted = try {
                val sealed = cipher.encrypt(SessionPayloadCodec.encode(session))
                check(SessionPayloadCodec.decode(cipher.decrypt(sealed)) == session)
                sealed
            } catch (error: Exception) {
                // Any failure in encrypting, decrypting or the equality check is rethrown as
                // IllegalStateException, and nothing has been written to preferences yet.
                throw IllegalStateException("Secure session storage is unavailable", error)
            }
            synchronized(stateLock) {
                // One synchronous commit stores the payload and drops the sign-in-required flag
                // and any legacy plain-text keys; the cache changes only after the commit reports
                // success.
                val saved = preferences.edit()
                    .putString(ENCRYPTED_SESSION_KEY, encrypted)
                    .remove(SIGN_IN_REQUIRED_KEY)
                    .remove(LEGACY_SERVER_KEY)
                    .remove(LEGACY_TOKEN_KEY)
                    .remove(LEGACY_USER_NAME_KEY)
                    .commit()
                check(saved) { "The encrypted Pristine session could not be saved" }
                cached = CachedSession(
                    encryptedPayload = encrypted,
                    session = session,
                )
            }
        }
    }

    fun replaceIfCurrent(
        server: String,
        rejectedKey: String,
        replacement: String,
        name: String?,
        subject: String?,
    ): Boolean = synchronized(stateLock) {
        if (serverUrl != normalizeServer(server) || token != rejectedKey) return false
        // A subject mismatch rejects only when both subjects are known: stored "a" with incoming
        // "b" returns false, while a null incoming subject keeps "a".
        if (accountSubject != null && subject != null && subject != accountSubject) return false
        // save takes the same lock again, which JVM monitors allow for the thread that already
        // holds it.
        save(
            serverUrl = server,
            token = replacement,
            userName = name ?: userName,
            accountSubject = subject ?: accountSubject,
        )
        true
    }

    fun clearIfCurrent(rejectedKey: String): Boolean = synchronized(stateLock) {
        // Only the token is compared, not the server.
        if (token != rejectedKey) return false
        clear()
        true
    }

    fun markSignInRequiredIfCurrent(rejectedKey: String): Boolean = synchronized(stateLock) {
        if (token != rejectedKey) return false
        // Leaves the session in place; the flag stays until save or clear removes it.
        check(preferences.edit().putBoolean(SIGN_IN_REQUIRED_KEY, true).commit())
        true
    }

    fun clear() {
        synchronized(stateLock) {
            preferences.edit()
                .remove(ENCRYPTED_SESSION_KEY)
                .remove(SIGN_IN_REQUIRED_KEY)
                .remove(LEGACY_SERVER_KEY)
                .remove(LEGACY_TOKEN_KEY)
                .remove(LEGACY_USER_NAME_KEY)
                .commit()
            // The cache is reset before the key is deleted, so readers already see no session if
            // the deletion throws.
            cached = CachedSession(encryptedPayload = null, session = null)
            cipher.deleteKey()
        }
    }

    private fun currentSession(): StoredSession? {
        // Lock-free path: the cache is trusted only if the stored ciphertext is the same string it
        // was built from and, when there is none, no legacy keys remain; a change written through
        // another instance on the same preferences therefore forces a reload.
        val encryptedPayload = preferences.getString(ENCRYPTED_SESSION_KEY, null)
        cached.takeIf { current ->
            encryptedPayload == current.encryptedPayload &&
                (encryptedPayload != null || !hasLegacyValues())
        }?.let { return it.session }
        // Rechecks under the lock so only one thread reloads after a mismatch.
        return synchronized(stateLock) {
            val currentEncryptedPayload = preferences.getString(ENCRYPTED_SESSION_KEY, null)
            cached.takeIf { current ->
                currentEncryptedPayload == current.encryptedPayload &&
                    (currentEncryptedPayload != null || !hasLegacyValues())
            }?.let { return it.session }
            cached = loadOrMigrate()
            cached.session
        }
    }

    // Prefers a valid encrypted session; otherwise falls back to migrating plain-text legacy values.
    private fun loadOrMigrate(): CachedSession {
        val encrypted = preferences.getString(ENCRYPTED_SESSION_KEY, null)
        val legacy = readLegacySession()
        // A stored payload that decrypts to a valid session wins, and any legacy keys are
        // discarded.
        if (encrypted != null) {
            return decode(encrypted)?.let { session ->
                removeLegacyValues()
                CachedSession(encrypted, session)
            } ?: run {
                // An unreadable payload is removed and its key deleted; a valid legacy session
                // then becomes the fallback.
                if (legacy != null) {
                    preferences.edit().remove(ENCRYPTED_SESSION_KEY).commit()
                    cipher.deleteKey()
                    val migrated = migrateLegacy(legacy)
                    if (migrated != null) {
                        return migrated
                    }
                    // Migration failed, so the legacy session is served with no payload; because
                    // legacy keys or an unmatched payload remain, the next read reloads and tries
                    // again.
                    CachedSession(null, legacy)
                } else {
                    // Neither source is usable, so everything stored is wiped.
                    preferences.edit().remove(ENCRYPTED_SESSION_KEY).commit()
                    cipher.deleteKey()
                    removeLegacyValues()
                    CachedSession(null, null)
                }
            }
        }
        if (legacy != null) {
            return migrateLegacy(legacy) ?: CachedSession(null, legacy)
        }
        // Partial or invalid legacy keys, such as a server URL without a token, are removed.
        removeLegacyValues()
        return CachedSession(null, null)
    }

    private fun migrateLegacy(session: StoredSession): CachedSession? {
        return runCatching {
            val sealed = cipher.encrypt(SessionPayloadCodec.encode(session))
            // The ciphertext is committed before it is verified, and legacy keys are removed only
            // after verification passes; any failure yields null.
            check(preferences.edit().putString(ENCRYPTED_SESSION_KEY, sealed).commit())
            check(decode(sealed) == session)
            removeLegacyValues()
            CachedSession(sealed, session)
        }.getOrNull()
    }

    private fun decode(encrypted: String): StoredSession? {
        return runCatching {
            // Decryption or parse errors become null, as does a payload whose server fails
            // validateServer or whose token is blank.
            SessionPayloadCodec.decode(cipher.decrypt(encrypted)).takeIf { session ->
                validateServer(session.serverUrl) && session.token.isNotBlank()
            }
        }.getOrNull()
    }

    private fun readLegacySession(): StoredSession? {
        val server = preferences.getString(LEGACY_SERVER_KEY, null)
        val token = preferences.getString(LEGACY_TOKEN_KEY, null)
        // Legacy values count only when server and token are both non-blank and the server passes
        // validateServer.
        if (server.isNullOrBlank() || token.isNullOrBlank() || !validateServer(server)) return null
        return StoredSession(
            serverUrl = normalizeServer(server),
            token = token,
            userName = preferences.getString(LEGACY_USER_NAME_KEY, null)?.takeIf { it.isNotBlank() },
        )
    }

    /**
     * Checks only that a key exists, even if its value is blank or invalid.
     */
    private fun hasLegacyValues(): Boolean =
        preferences.contains(LEGACY_SERVER_KEY) ||
            preferences.contains(LEGACY_TOKEN_KEY) ||
            preferences.contains(LEGACY_USER_NAME_KEY)

    private fun removeLegacyValues() {
        preferences.edit()
            .remove(LEGACY_SERVER_KEY)
            .remove(LEGACY_TOKEN_KEY)
            .remove(LEGACY_USER_NAME_KEY)
            .commit()
    }

    companion object {
        private const val PREFERENCES_NAME = "pristine_session"
        private const val KEY_ALIAS = "com.lorratix.streaming.session.aes.v1"
        private const val ENCRYPTED_SESSION_KEY = "encrypted_session_v1"
        private const val SIGN_IN_REQUIRED_KEY = "sign_in_required"
        private const val LEGACY_SERVER_KEY = "server_url"
        private const val LEGACY_TOKEN_KEY = "token"
        private const val LEGACY_USER_NAME_KEY = "user_name"
        private val stateLock = Any()

        fun validateServer(value: String): Boolean = runCatching {
            val uri = URI(normalizeServer(value))
            uri.scheme.equals("https", ignoreCase = true) &&
                !uri.host.isNullOrBlank() &&
                uri.userInfo == null &&
                uri.query == null &&
                uri.fragment == null
        }.getOrDefault(false)

        fun normalizeServer(value: String): String {
            val trimmed = value.trim().removeSuffix("/")
            return "$trimmed/"
        }
    }
}
