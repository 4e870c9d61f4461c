/*
 * Reads and writes the cached characters table; writes replace whole rows, and reads return rows
 * newest first by cachedAtMillis.
 */
package com.meldabex.moodly.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CharacterDao {
    /**
     * On a conflicting characterUid the whole row is replaced, cachedAtMillis included, which
     * moves the character to the front of getLatest.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<CharacterEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(item: CharacterEntity)

    @Query("SELECT * FROM characters ORDER BY cachedAtMillis DESC LIMIT :limit")
    suspend fun getLatest(limit: Int): List<CharacterEntity>

    /**
     * isChatted is a Boolean column stored as 1 or 0, hence the = 1 filter.
     */
    @Query("SELECT * FROM characters WHERE isChatted = 1 ORDER BY cachedAtMillis DESC LIMIT :limit")
    suspend fun getChatted(limit: Int): List<CharacterEntity>

    @Query("SELECT * FROM characters WHERE characterUid = :uid LIMIT 1")
    suspend fun getByUid(uid: String): CharacterEntity?

    @Query("DELETE FROM characters WHERE characterUid = :uid")
    suspend fun deleteByUid(uid: String)

    @Query("DELETE FROM characters")
    suspend fun clearAll()
}
