/*
 * Persists one JSON cache file per ContributorKind under the app's no-backup directory, encoding
 * and decoding it through the codec. Reads, writes and clear() all hold fileLock while touching
 * files, and read and write do their work on Dispatchers.IO. Writes go through AtomicFile, so a
 * reader sees either the old file or the complete new one. A generation counter lets clear()
 * cancel writes that are already in flight.
 */
package com.lorratix.streaming.data

import android.content.Context
import android.util.AtomicFile
import java.io.File
import java.io.OutputStreamWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ContributorIndexCache(
    context: Context,
    private val codec: ContributorIndexCacheCodec = ContributorIndexCacheCodec(),
) {
    private val directory = File(context.applicationContext.noBackupFilesDir, DIRECTORY_NAME)
    private val fileLock = Any()

    /**
     * clear() increments this value, and write() captures it before switching dispatchers, then
     * compares it again under the lock.
     */
    @Volatile
    private var invalidationGeneration: Long = 0

    suspend fun read(source: String, kind: ContributorKind): List<CatalogueContributor>? =
        withContext(Dispatchers.IO) {
            synchronized(fileLock) {
                val file = cacheFile(kind)
                // A missing, empty or oversized file reads as a cache miss.
                if (!file.isFile || file.length() !in 1..MAX_CACHE_BYTES) return@withContext null
                // runCatching wraps only the file read, and codec.decode runs outside it.
                runCatching {
                    AtomicFile(file).openRead().bufferedReader(Charsets.UTF_8).use { it.readText() }
                }.getOrNull()?.let { codec.decode(it, source, kind) }
            }
        }

    suspend fun write(source: String, kind: ContributorKind, items: List<CatalogueContributor>) {
        val generation = invalidationGeneration
        withContext(Dispatchers.IO) {
            val payload = codec.encode(source, kind, items)
            // An oversized payload throws IllegalArgumentException before any file is touched,
            // which keeps every written file within the bound that read() accepts.
            require(payload.toByteArray(Charsets.UTF_8).size.toLong() <= MAX_CACHE_BYTES) {
                "Contributor index cache is unexpectedly large"
            }
            synchronized(fileLock) {
                // Skip the write if clear() ran after this write started, so cleared data
                // is not recreated.
                if (generation != invalidationGeneration) return@withContext
                writeAtomically(kind, payload)
            }
        }
    }

    fun clear(): Unit = synchronized(fileLock) {
        invalidationGeneration += 1
        // Deleting through AtomicFile also removes its backup copy, and directory.delete only
        // succeeds if the directory is then empty.
        ContributorKind.entries.forEach { AtomicFile(cacheFile(it)).delete() }
        directory.delete()
    }

    private fun writeAtomically(kind: ContributorKind, payload: String) {
        // This runs under fileLock and recreates the directory that clear() may have removed.
        if (!directory.isDirectory && !directory.mkdirs()) {
            throw IllegalStateException("Contributor index cache directory is unavailable")
        }
        val atomicFile = AtomicFile(cacheFile(kind))
        val stream = atomicFile.startWrite()
        // finishWrite commits the new contents, while failWrite discards them, leaving the
        // previous file in place before the failure is rethrown.
        try {
            val writer = OutputStreamWriter(stream, Charsets.UTF_8)
            writer.write(payload)
            writer.flush()
            atomicFile.finishWrite(stream)
        } catch (failure: Exception) {
            atomicFile.failWrite(stream)
            throw failure
        }
    }

    private fun cacheFile(kind: ContributorKind): File {
        val name = when (kind) {
            ContributorKind.Composer -> "composers.json"
            ContributorKind.Artist -> "artists.json"
            ContributorKind.Ensemble -> "ensembles.json"
        }
        return File(directory, name)
    }

    private companion object {
        /**
         * Renaming this would leave the old directory behind, because clear() deletes only the
         * current one.
         */
        const val DIRECTORY_NAME = "contributor_index_v1"

        // Upper bound on a cache file, checked before reading and before writing.
        const val MAX_CACHE_BYTES = 8L * 1024 * 1024
    }
}
