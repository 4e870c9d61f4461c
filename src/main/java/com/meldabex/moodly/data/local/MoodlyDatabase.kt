/*
 * Declares the Room database over characters, chats, messages, chat settings snapshots, the
 * message outbox and sync state, and hands out the DAOs that read and write them.
 */
package com.meldabex.moodly.data.local

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * Schema version 1 with exportSchema set to false, so Room writes no schema file for this version.
 */
@Database(
    entities = [
        CharacterEntity::class,
        ChatEntity::class,
        MessageEntity::class,
        ChatSettingsSnapshotEntity::class,
        MessageOutboxEntity::class,
        MessageSyncCursorEntity::class,
        MessageSyncMemberEntity::class,
    ],
    version = 1,
    exportSchema = false,
)
abstract class MoodlyDatabase : RoomDatabase() {
    abstract fun characterDao(): CharacterDao
    abstract fun chatDao(): ChatDao
    abstract fun messageDao(): MessageDao
    abstract fun chatSettingsSnapshotDao(): ChatSettingsSnapshotDao
    abstract fun messageDeliveryDao(): MessageDeliveryDao
}
