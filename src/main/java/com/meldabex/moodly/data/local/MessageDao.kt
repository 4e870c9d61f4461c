/*
 * Room access to table_chat_messages, where rows are addressed by chatId and messageId together.
 * Both insert methods replace on conflict, so writes behave as upserts. Reads page newest first,
 * ordered by created_at with messageId as a tie-break. getLatest fetches the first page, and
 * getBefore continues from the oldest message already loaded.
 */
package com.meldabex.moodly.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface MessageDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(item: MessageEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<MessageEntity>)

    /**
     * 重新生成回复时：先删除旧消息 ID，再写入新消息，两步在同一事务中执行。
     */
    @Transaction
    suspend fun replaceRegeneratedReply(chatId: String, deletedIds: List<String>, items: List<MessageEntity>) {
        // The delete runs first, so an id that is in both deletedIds and items ends up
        // re-inserted.
        deleteByMessageIds(chatId, deletedIds)
        upsertAll(items)
    }

    /**
     * messageId breaks ties between equal timestamps, so the order stays stable across pages.
     */
    @Query("SELECT * FROM table_chat_messages WHERE chatId = :chatId ORDER BY created_at DESC, messageId DESC LIMIT :limit")
    suspend fun getLatest(chatId: String, limit: Int): List<MessageEntity>

    @Query(
        "SELECT * FROM table_chat_messages " +
            "WHERE chatId = :chatId AND (" +
            "created_at < (SELECT created_at FROM table_chat_messages WHERE chatId = :chatId AND messageId = :beforeMessageId) " +
            "OR (created_at = (SELECT created_at FROM table_chat_messages WHERE chatId = :chatId AND messageId = :beforeMessageId) AND messageId < :beforeMessageId)) " +
            "ORDER BY created_at DESC, messageId DESC LIMIT :limit"
    )
    /**
     * Returns rows strictly older than the anchor in (created_at, messageId) order. With an anchor
     * at created_at 100 and id "m5", it returns rows below 100 plus rows at 100 with id below
     * "m5". If the anchor is not in this chat, both subqueries are NULL and no rows match.
     */
    suspend fun getBefore(chatId: String, beforeMessageId: String, limit: Int): List<MessageEntity>

    @Query("SELECT COUNT(*) FROM table_chat_messages WHERE chatId = :chatId")
    suspend fun countByChatId(chatId: String): Int

    @Query("DELETE FROM table_chat_messages WHERE chatId = :chatId")
    suspend fun clearByChatId(chatId: String)

    @Query("DELETE FROM table_chat_messages")
    suspend fun clearAll()

    /**
     * The chatId filter leaves matching ids in other chats untouched.
     */
    @Query("DELETE FROM table_chat_messages WHERE chatId = :chatId AND messageId IN (:messageIds)")
    suspend fun deleteByMessageIds(chatId: String, messageIds: List<String>)

    @Query("SELECT * FROM table_chat_messages WHERE chatId = :chatId AND messageId = :messageId LIMIT 1")
    suspend fun getByMessageId(chatId: String, messageId: String): MessageEntity?
}
