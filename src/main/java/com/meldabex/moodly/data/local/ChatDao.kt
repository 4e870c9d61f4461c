/*
 * Caches the chat list in the chats table: bulk writes replace rows, single-field updates patch
 * them by chatId, and deletes remove one chat or all of them.
 */
package com.meldabex.moodly.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ChatDao {
    /**
     * REPLACE deletes a conflicting row before inserting it again, so a re-saved chat gets a new
     * rowid and sorts as the most recent in getAll.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<ChatEntity>)

    /**
     * Pinned chats first, then the most recently written rows.
     */
    @Query("SELECT * FROM chats ORDER BY isPinned DESC, rowid DESC")
    suspend fun getAll(): List<ChatEntity>

    @Query("SELECT * FROM chats WHERE characterUid = :characterUid LIMIT 1")
    suspend fun getByCharacterUid(characterUid: String): ChatEntity?

    @Query("SELECT * FROM chats WHERE chatId = :chatId LIMIT 1")
    suspend fun getByChatId(chatId: String): ChatEntity?

    @Query("UPDATE chats SET unreadCount = :unreadCount WHERE chatId = :chatId")
    suspend fun updateUnreadCount(chatId: String, unreadCount: Int)

    @Query("UPDATE chats SET isPinned = :isPinned WHERE chatId = :chatId")
    suspend fun updatePinned(chatId: String, isPinned: Boolean)

    /**
     * Keeps the row and its pin, but blanks the preview to an empty string (not NULL) and zeroes
     * the unread count.
     */
    @Query("UPDATE chats SET lastMessage = '', unreadCount = 0 WHERE chatId = :chatId")
    suspend fun clearChatPreview(chatId: String)

    @Query("DELETE FROM chats WHERE chatId = :chatId")
    suspend fun deleteByChatId(chatId: String)

    @Query("DELETE FROM chats")
    suspend fun clearAll()
}
