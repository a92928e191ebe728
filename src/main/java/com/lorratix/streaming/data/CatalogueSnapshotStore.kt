/*
 * Keeps one full catalogue snapshot as a JSON file plus a refresh status string in shared
 * preferences. publish compares the stored snapshot for the same source with the new one, writes
 * it atomically, then marks SUCCESS, while read yields null on any failure. Each status change
 * bumps the shared changes flow.
 */
package com.lorratix.streaming.data

import android.content.Context
import android.util.AtomicFile
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.jvm.Throws

class CatalogueSnapshotStore(context: Context) {
    /**
     * AtomicFile leaves the old file intact until finishWrite commits the new one.
     */
    private val file = AtomicFile(File(context.noBackupFilesDir, "catalogue-complete-v1.json"))
    private val prefs = context.getSharedPreferences("catalogue_refresh", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun getStatus(): String = prefs.getString("status", "PENDING") ?: "PENDING"

    /**
     * Returns null for a null source, a missing or unparsable file, a different source or schema,
     * or no albums.
     */
    fun read(source: String?): CatalogueSnapshot? = synchronized(lock) {
        if (source == null) return null
        runCatching {
            file.openRead().use { input ->
                gson.fromJson(InputStreamReader(input, Charsets.UTF_8), CatalogueSnapshot::class.java).also {
                    check(it.schema == 1 && it.source == source)
                    check(it.albums.isNotEmpty())
                    // Touch each list so a snapshot with missing fields is rejected.
                    it.composers.size
                    it.artists.size
                    it.ensembles.size
                    it.newAlbums.size
                }
            }
        }.getOrNull()
    }

    @Throws(IOException::class)
    fun publish(next: CatalogueSnapshot) = synchronized(lock) {
        // Runs under the same lock, and JVM monitors are reentrant, so this nested read cannot
        // deadlock.
        val prior = read(next.source)
        if (prior != null) {
            listOf(
                prior.albums.size to next.albums.size,
                prior.composers.size to next.composers.size,
                prior.artists.size to next.artists.size,
                prior.ensembles.size to next.ensembles.size
            ).forEach { (oldCount, newCount) ->
                CompleteCataloguePager.validateReplacement(oldCount, newCount)
            }
        }
        check(next.albums.isNotEmpty() && next.composers.isNotEmpty())
        val bytes = gson.toJson(next).toByteArray(Charsets.UTF_8)
        // Refuses payloads over 32 MiB, which is 33,554,432 bytes.
        check(bytes.size <= 32 * 1024 * 1024)
        val output = file.startWrite()
        try {
            output.write(bytes)
            file.finishWrite(output)
        } catch (t: Exception) {
            // Discards the partial new file so the previous snapshot stays readable.
            file.failWrite(output)
            throw t
        }
        setStatus("SUCCESS")
    }

    fun setStatus(value: String) {
        prefs.edit().putString("status", value).commit()
        changes.value += 1
    }

    companion object {
        val changes = MutableStateFlow(0L)
        /**
         * Held in the companion, so every store instance shares one lock.
         */
        private val lock = Any()
    }
}
