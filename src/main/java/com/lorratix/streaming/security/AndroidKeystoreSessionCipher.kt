/*
 * Encrypts and decrypts byte payloads with an AES-GCM key held in the Android Keystore under the
 * given alias, and wraps each result in a Base64 envelope. encrypt and decrypt both fetch the key
 * through getOrCreateKey, so whichever is called first creates the key. After deleteKey, a later
 * decrypt gets a fresh key and fails authentication. Key lookup, creation and deletion run under
 * one companion lock that all instances share. Both directions feed the same associated data, and
 * decryption checks it along with the tag.
 */
package com.lorratix.streaming.security

import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.security.keystore.StrongBoxUnavailableException
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Authenticated encryption for session data using a non-exported Android Keystore AES-GCM key.
 *
 * The encrypted envelope contains only version + IV + ciphertext/tag.
 */
internal class AndroidKeystoreSessionCipher(
    private val keyAlias: String,
) {
    @Throws(GeneralSecurityException::class)
    fun encrypt(plaintext: ByteArray): String {
        // The limit is 262,144 bytes, and breaking it throws IllegalArgumentException, not
        // GeneralSecurityException.
        require(plaintext.size <= MAX_PAYLOAD_BYTES) { "Session payload is unexpectedly large" }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // No IV is passed because the key requires randomized encryption, so the Keystore picks a
        // fresh IV that is read back from cipher.iv below.
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey())
        cipher.updateAAD(ASSOCIATED_DATA)
        val ciphertext = cipher.doFinal(plaintext)
        val envelope = ByteArrayOutputStream()
        DataOutputStream(envelope).use { output ->
            output.writeInt(ENVELOPE_VERSION)
            output.writeInt(cipher.iv.size)
            output.write(cipher.iv)
            output.writeInt(ciphertext.size)
            output.write(ciphertext)
        }
        return Base64.getEncoder().encodeToString(envelope.toByteArray())
    }

    @Throws(GeneralSecurityException::class)
    fun decrypt(encodedEnvelope: String): ByteArray {
        val envelope = Base64.getDecoder().decode(encodedEnvelope)
        // The cap is 263,168 bytes. Malformed Base64 makes the decoder throw
        // IllegalArgumentException, and a truncated envelope makes readInt or readFully throw
        // EOFException.
        require(envelope.size <= MAX_ENVELOPE_BYTES) { "Encrypted session is unexpectedly large" }
        val input = DataInputStream(ByteArrayInputStream(envelope))
        require(input.readInt() == ENVELOPE_VERSION) { "Unsupported encrypted-session version" }
        val ivLength = input.readInt()
        require(ivLength in MIN_IV_BYTES..MAX_IV_BYTES) { "Invalid encrypted-session IV" }
        val iv = ByteArray(ivLength).also(input::readFully)

        val ciphertextLength = input.readInt()
        // The length must equal exactly the bytes left, so an envelope with trailing or missing
        // bytes is rejected before the ciphertext array is allocated.
        require(
            ciphertextLength in 1..MAX_ENVELOPE_BYTES &&
                ciphertextLength == input.available(),
        ) { "Invalid encrypted-session payload" }
        val ciphertext = ByteArray(ciphertextLength).also(input::readFully)

        val cipher = Cipher.getInstance(TRANSFORMATION)
        // The tag length is fixed at 128 bits. A different key, altered bytes or different
        // associated data make doFinal throw AEADBadTagException.
        cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(), GCMParameterSpec(AUTH_TAG_BITS, iv))
        cipher.updateAAD(ASSOCIATED_DATA)
        return cipher.doFinal(ciphertext)
    }

    /**
     * Removing the key makes every existing envelope impossible to decrypt. Keystore errors are
     * ignored, and an absent alias is a no-op.
     */
    fun deleteKey() {
        synchronized(KEY_LOCK) {
            runCatching {
                val keyStore = keyStore()
                if (keyStore.containsAlias(keyAlias)) {
                    keyStore.deleteEntry(keyAlias)
                }
            }
        }
    }

    /**
     * The shared lock stops two threads from both finding no key and generating separate keys for
     * the alias. An entry that is not a SecretKey also leads to generation.
     */
    private fun getOrCreateKey(): SecretKey = synchronized(KEY_LOCK) {
        val keyStore = keyStore()
        (keyStore.getKey(keyAlias, null) as? SecretKey) ?: generateKey()
    }

    private fun generateKey(): SecretKey {
        // StrongBox is only requested on API 28 and later, and when it is unavailable a second,
        // ordinary attempt follows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                return generateKey(strongBoxBacked = true)
            } catch (_: StrongBoxUnavailableException) {
                // StrongBox is hardware-dependent; Android Keystore software/TEE-backed fallback is acceptable.
            }
        }
        return generateKey(strongBoxBacked = false)
    }

    private fun generateKey(strongBoxBacked: Boolean): SecretKey {
        // Requiring randomized encryption forbids caller-chosen IVs on encrypt, and with no user
        // authentication required the key can be used without the user confirming their identity.
        val spec = KeyGenParameterSpec.Builder(
            keyAlias,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(KEY_SIZE_BITS)
            .setRandomizedEncryptionRequired(true)
            .setUserAuthenticationRequired(false)
            .apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && strongBoxBacked) {
                    setIsStrongBoxBacked(true)
                }
            }
            .build()
        return KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE).apply {
            init(spec)
        }.generateKey()
    }

    /**
     * Each call gets a new KeyStore handle, and load(null) must run before the Android provider
     * can be used.
     */
    private fun keyStore(): KeyStore = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }

    private companion object {
        const val ANDROID_KEYSTORE = "AndroidKeyStore"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val ENVELOPE_VERSION = 1
        const val KEY_SIZE_BITS = 256
        const val AUTH_TAG_BITS = 128
        const val MIN_IV_BYTES = 12
        const val MAX_IV_BYTES = 32
        const val MAX_PAYLOAD_BYTES = 256 * 1024
        /**
         * The 1,024 bytes of headroom cover the 12 header bytes, up to 32 IV bytes and the tag.
         */
        const val MAX_ENVELOPE_BYTES = MAX_PAYLOAD_BYTES + 1024
        val ASSOCIATED_DATA = "com.lorratix.streaming/session/v1".toByteArray(Charsets.UTF_8)
        val KEY_LOCK = Any()
    }
}
