/*
 * Suspending access to stored chat settings snapshots keyed by chat id: lookup, upsert, single
 * delete and full clear.
 */
package com.meldabex.moodly.data.local

interface ChatSettingsSnapshotDao {
    suspend fun getByChatId(chatId: String): ChatSettingsSnapshotEntity?

    suspend fun upsert(item: ChatSettingsSnapshotEntity)

    suspend fun deleteByChatId(chatId: String)

    suspend fun clearAll()
}
