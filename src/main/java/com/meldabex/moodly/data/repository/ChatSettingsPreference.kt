/*
 * Local per-chat preference; the no-argument default is an unpinned chat.
 */
package com.meldabex.moodly.data.repository

data class ChatSettingsPreference(
    val isPinned: Boolean = false,
)
