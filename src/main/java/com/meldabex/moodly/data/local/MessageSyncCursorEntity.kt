/*
 * Stores a string sync cursor for one chat of an account.
 */
package com.meldabex.moodly.data.local

data class MessageSyncCursorEntity(
    val accountId: String,
    val chatId: String,
    val cursor: String,
)
