package com.meldabex.moodly.data.repository

/**
 * Five minutes: 5 × 60 × 1000 = 300000 ms.
 */
private const val CHAT_SETTINGS_CACHE_TTL_MS = 5 * 60 * 1_000L

private const val CHAT_VOICE_CACHE_TTL_MS = 5 * 60 * 1_000L
