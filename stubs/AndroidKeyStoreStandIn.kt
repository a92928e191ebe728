// Stands in for the phone's Android Keystore: a JCA provider named "AndroidKeyStore" (a KeyStore and
// an AES KeyGenerator taking KeyGenParameterSpec), keys held in memory. Robolectric has none, so
// SessionStore could not save a session. Only what security/AndroidKeystoreSessionCipher.kt calls.
package stubs

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

object AndroidKeyStoreStandIn {
    private const val NAME = "AndroidKeyStore"
    /**
     * Keys live only in this map, so they are lost when the process ends, while the Android
     * Keystore keeps them.
     */
    private val keys = ConcurrentHashMap<String, SecretKey>()

    /** Idempotent. Replaces a provider left by another Robolectric sandbox (other class loader). */
    fun register() = synchronized(Security::class.java) {
        if (Security.getProvider(NAME) !is KeystoreProvider) {
            Security.removeProvider(NAME)
            Security.addProvider(KeystoreProvider())
        }
    }

    class KeystoreProvider : Provider(NAME, "1.0", "In-memory stand-in for the Android Keystore") {
        init {
            put("KeyStore.$NAME", Store::class.java.name)
            put("KeyGenerator.AES", AesGenerator::class.java.name)
        }
    }

    class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        override fun engineContainsAlias(alias: String): Boolean = keys.containsKey(alias)
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineDeleteEntry(alias: String) {
            keys.remove(alias)
        }

        // Not called by the app.
        override fun engineGetCertificateChain(alias: String): Array<Certificate> = notCalled()
        override fun engineGetCertificate(alias: String): Certificate = notCalled()
        override fun engineGetCreationDate(alias: String): Date = notCalled()
        override fun engineSetKeyEntry(
            alias: String,
            key: Key,
            password: CharArray?,
            chain: Array<Certificate>?,
        ) = notCalled()
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) =
            notCalled()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = notCalled()
        override fun engineAliases(): Enumeration<String> = notCalled()
        override fun engineSize(): Int = notCalled()
        override fun engineIsKeyEntry(alias: String): Boolean = notCalled()
        override fun engineIsCertificateEntry(alias: String): Boolean = notCalled()
        override fun engineGetCertificateAlias(cert: Certificate): String = notCalled()
        override fun engineStore(stream: OutputStream, password: CharArray?) = notCalled()
    }

    class AesGenerator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            spec = params as KeyGenParameterSpec
        }

        override fun engineGenerateKey(): SecretKey {
            val spec = checkNotNull(spec)
            // The key is plain, exportable bytes usable with any cipher, whereas the Android
            // Keystore returns null from getEncoded and enforces the spec's purposes, block modes
            // and paddings.
            val key = SecretKeySpec(ByteArray(spec.keySize / 8).also(SecureRandom()::nextBytes), "AES")
            keys[spec.keystoreAlias] = key
            return key
        }

        // Not called by the app.
        override fun engineInit(random: SecureRandom?) = notCalled()
        override fun engineInit(keysize: Int, random: SecureRandom?) = notCalled()
    }

    private fun notCalled(): Nothing = throw UnsupportedOperationException("Not called by the app")
}
