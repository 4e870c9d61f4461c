package com.meldabex.moodly.data.local

import com.meldabex.moodly.data.model.StickerLibraryResponse

/**
 * Last-known library envelope with sync timestamps and the count of
 * consecutive failed syncs.
 */
data class StickerLibraryCacheEntry(
    val library: StickerLibraryResponse = StickerLibraryResponse(),
    val lastSuccessfulSyncAtMs: Long = 0L,
    val lastAttemptAtMs: Long = 0L,
    val consecutiveFailures: Int = 0,
)
