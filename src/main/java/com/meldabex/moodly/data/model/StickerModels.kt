/*
 * Builds cache keys so URLs differing only in query or fragment share one entry.
 */
package com.meldabex.moodly.data.model

fun stickerImageCacheKey(imageUrl: String): String =
    "system-sticker:${imageUrl.trim().substringBefore('?').substringBefore('#')}"
