/*
 * Room access for the outgoing-message outbox, the per-chat sync cursors and the sync-member
 * table. Each query filters by targetAccount, except the two global clears at the end. Outbox rows
 * move through a text state column. pending returns rows that are neither 'sent' nor 'cancelled',
 * update records attempts and errors, confirm marks a row 'sent', and cancelChat cancels a chat's
 * unsent rows. Timestamps come from SQLite's clock in whole seconds multiplied by 1000. Members
 * with state 'synced' link into table_chat_messages to select synced messages.
 */
package com.meldabex.moodly.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface MessageDeliveryDao {
    /**
     * A row with a conflicting key is overwritten completely, including its state and attempts.
     * Room returns the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun enqueue(row: MessageOutboxEntity): Long
    /**
     * Oldest first by createdAtMs.
     */
    @Query("SELECT * FROM table_message_outbox WHERE targetAccount=:account AND state != 'sent' AND state != 'cancelled' ORDER BY createdAtMs")
    suspend fun pending(account: String): List<MessageOutboxEntity>
    @Query("SELECT * FROM table_message_outbox WHERE targetAccount=:account AND id=:id LIMIT 1")
    suspend fun get(account: String, id: String): MessageOutboxEntity?
    @Query("UPDATE table_message_outbox SET state='cancelled', visibleInUi=0, updatedAtMs=strftime('%s','now') * 1000 WHERE targetAccount=:account AND chatId=:chat AND state != 'sent'")
    suspend fun cancelChat(account: String, chat: String)
    /**
     * Only hides the row and leaves its state alone, so a hidden unsent row is still returned by
     * pending.
     */
    @Query("UPDATE table_message_outbox SET visibleInUi=0, updatedAtMs=strftime('%s','now') * 1000 WHERE targetAccount=:account AND id=:id")
    suspend fun hideOutbox(account: String, id: String)
    /**
     * State, attempts and error are written exactly as passed. The caller keeps the attempt count.
     */
    @Query("UPDATE table_message_outbox SET state=:state, attempts=:attempts, lastError=:error, updatedAtMs=strftime('%s','now') * 1000 WHERE targetAccount=:account AND id=:id")
    suspend fun update(account: String, id: String, state: String, attempts: Int, error: String?)
    /**
     * Resets attempts to 0 and clears lastError, so a sent row carries no stale failure.
     */
    @Query("UPDATE table_message_outbox SET state='sent', attempts=0, lastError=NULL, updatedAtMs=strftime('%s','now') * 1000 WHERE targetAccount=:account AND id=:id")
    suspend fun confirm(account: String, id: String)

    /**
     * Null when the chat has no cursor yet for this account.
     */
    @Query("SELECT * FROM table_message_sync_cursors WHERE targetAccount=:account AND chatId=:chat LIMIT 1")
    suspend fun cursor(account: String, chat: String): MessageSyncCursorEntity?
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun saveCursor(row: MessageSyncCursorEntity)

    /**
     * Replaces any existing member row with the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun saveMember(row: MessageSyncMemberEntity)
    @Query("SELECT * FROM table_message_sync_members WHERE targetAccount=:account AND chatId=:chat")
    fun observeMembers(account: String, chat: String): Flow<List<MessageSyncMemberEntity>>
    /**
     * Only members in state 'synced' count, and the message row must belong to the same chat.
     */
    @Query("SELECT * FROM table_chat_messages WHERE chatId=:chat AND messageId IN (SELECT messageId FROM table_message_sync_members WHERE targetAccount=:account AND chatId=:chat AND state='synced')")
    suspend fun syncedMessages(account: String, chat: String): List<MessageEntity>
    @Query("SELECT * FROM table_message_sync_members WHERE targetAccount=:account AND chatId=:chat AND messageId=:id AND state='synced' LIMIT 1")
    suspend fun member(account: String, chat: String, id: String): MessageSyncMemberEntity?
    @Query("DELETE FROM table_message_sync_members WHERE targetAccount=:account AND chatId=:chat")
    suspend fun clearMembers(account: String, chat: String)
    /**
     * Clears members for every account and chat. clearCursors does the same for cursors.
     */
    @Query("DELETE FROM table_message_sync_members")
    suspend fun clearAllMembers()
    @Query("DELETE FROM table_message_sync_cursors")
    suspend fun clearCursors()
    /**
     * Emits again whenever the outbox table changes. Rows cancelled by cancelChat also have
     * visibleInUi cleared, so they drop out of this list.
     */
    @Query("SELECT * FROM table_message_outbox WHERE targetAccount=:account AND chatId=:chat AND visibleInUi=1 AND state != 'sent' ORDER BY createdAtMs") fun observeOutbox(account: String, chat: String): Flow<List<MessageOutboxEntity>>
}
