/*
 * Keeps all schema migrations in one array, which stays empty while the schema is at version one.
 */
package com.meldabex.moodly.data.local

import androidx.room.migration.Migration

/**
 * Schema migrations of [MoodlyDatabase], oldest first. The schema is still at its first version,
 * so there is none yet; a version bump adds its Migration here.
 */
object MoodlyDatabaseMigrations {
    val ALL: Array<Migration> = emptyArray()
}
