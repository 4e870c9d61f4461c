/*
 * Stores one sticker library snapshot per user as JSON in the app's no-backup directory, along
 * with the sync bookkeeping that decides when to refresh. shouldRefresh reads that bookkeeping.
 * markAttempt, recordSuccess and recordFailure update it after fetch activity. saveLocalMutation
 * replaces only the stored library. File reads and writes share one lock, and every library that
 * is saved also passes its sticker image URLs to the media archive store.
 */
package com.meldabex.moodly.data.local

import android.content.Context
import com.google.gson.Gson
import com.meldabex.moodly.data.model.StickerLibraryResponse
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.security.MessageDigest
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class StickerLibraryCacheStore @Inject constructor(
    @ApplicationContext private val context: Context,
    private val mediaArchiveStore: ChatMediaArchiveStore
) {

    private val gson = Gson()
    private val lock = Any()

    fun load(userId: String): StickerLibraryCacheEntry? = synchronized(lock) {
        val file = cacheFile(userId) ?: return@synchronized null
        if (!file.isFile) return@synchronized null
        try {
            gson.fromJson(file.readText(), StickerLibraryCacheEntry::class.java)
        } catch (e: Exception) {
            // Malformed or unreadable JSON counts as no cache, so shouldRefresh returns true and
            // the next write starts from a default entry.
            null
        }
    }

    fun shouldRefresh(
        userId: String,
        force: Boolean,
        nowMs: Long = System.currentTimeMillis()
    ): Boolean {
        if (force) return true
        val entry = load(userId) ?: return true
        // Backoff is measured from the last attempt and indexed by failures minus one: three
        // failures select 120000 ms, and the cap of four in recordFailure keeps the index at 3 at
        // most, which is ten minutes.
        if (entry.consecutiveFailures > 0) {
            val retryDelay = RETRY_DELAYS_MS[
                (entry.consecutiveFailures - 1).coerceIn(0, RETRY_DELAYS_MS.lastIndex)
            ]
            return nowMs - entry.lastAttemptAtMs >= retryDelay
        }
        // With no failures, a never-synced entry (timestamp 0) refreshes at once; otherwise a
        // refresh is due once the last sync is ten minutes old.
        return entry.lastSuccessfulSyncAtMs <= 0L ||
            nowMs - entry.lastSuccessfulSyncAtMs >= FRESHNESS_MS
    }

    fun markAttempt(userId: String) {
        // Only the attempt time changes; the failure count and library stay as stored.
        val entry = load(userId) ?: StickerLibraryCacheEntry()
        saveEntry(
            userId,
            entry.copy(lastAttemptAtMs = System.currentTimeMillis())
        )
    }

    fun recordSuccess(
        userId: String,
        library: StickerLibraryResponse
    ) {
        val now = System.currentTimeMillis()
        // Success resets the failure count to zero, so shouldRefresh falls back to the freshness
        // check.
        saveEntry(
            userId,
            StickerLibraryCacheEntry(
                library = library,
                lastAttemptAtMs = now,
                lastSuccessfulSyncAtMs = now,
                consecutiveFailures = 0
            )
        )
        archiveImages(userId, library)
    }

    fun recordFailure(userId: String) {
        val entry = load(userId) ?: StickerLibraryCacheEntry()
        // The count stops at the number of backoff steps, four, so the delay cannot step past the
        // last entry.
        saveEntry(
            userId,
            entry.copy(
                lastAttemptAtMs = System.currentTimeMillis(),
                consecutiveFailures = (entry.consecutiveFailures + 1)
                    .coerceAtMost(RETRY_DELAYS_MS.size)
            )
        )
    }

    fun saveLocalMutation(
        userId: String,
        library: StickerLibraryResponse
    ) {
        val entry = load(userId) ?: StickerLibraryCacheEntry()
        // Sync timestamps and failures are kept, so a local edit does not count as a fresh sync.
        saveEntry(userId, entry.copy(library = library))
        archiveImages(userId, library)
    }

    private fun archiveImages(userId: String, library: StickerLibraryResponse) {
        // URLs from every default pack's stickers and from the custom stickers are trimmed, nulls
        // and blanks are dropped, and the rest are grouped under a per-user source key.
        mediaArchiveStore.scheduleArchiveSources(
            "sticker-library:$userId",
            (library.defaultPacks.flatMap { it.stickers } + library.customStickers)
                .mapNotNull { it.imageUrl?.trim()?.takeIf(String::isNotBlank) }
        )
    }

    private fun saveEntry(userId: String, entry: StickerLibraryCacheEntry) {
        synchronized(lock) {
            val file = cacheFile(userId) ?: return
            file.parentFile?.mkdirs()
            // Serialising into a sibling temp file first means a failed write leaves the previous
            // cache file untouched; if the rename fails, the content is copied over instead.
            val tempFile = File(file.parentFile, "${file.name}.tmp")
            val result = runCatching {
                tempFile.writeText(gson.toJson(entry))
                if (file.exists()) {
                    file.delete()
                }
                if (!tempFile.renameTo(file)) {
                    tempFile.copyTo(file, overwrite = true)
                    tempFile.delete()
                }
            }
            // A leftover temp file is removed whenever any step throws.
            if (result.isFailure) {
                tempFile.delete()
            }
        }
    }

    private fun cacheFile(userId: String): File? {
        // A blank or whitespace-only id maps to no file, so load returns null and saves are
        // skipped.
        val normalizedUserId = userId.trim().takeIf(String::isNotBlank) ?: return null
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(normalizedUserId.toByteArray(Charsets.UTF_8))
        // The SHA-256 digest becomes 64 lowercase hex characters, a fixed-length file name with
        // none of the raw id's characters.
        val hash = digest.joinToString(separator = "") { byte -> "%02x".format(byte) }
        return File(
            File(context.noBackupFilesDir, DIRECTORY_NAME),
            "$hash.json"
        )
    }

    companion object {
        private const val DIRECTORY_NAME = "sticker_library_cache"
        private const val FRESHNESS_MS = 10L * 60L * 1_000L
        // Backoff delays, indexed by the number of consecutive failures.
        private val RETRY_DELAYS_MS = longArrayOf(
            5_000L,
            30_000L,
            2L * 60_000L,
            10L * 60_000L
        )
    }
}
