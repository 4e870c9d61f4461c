/*
 * Supplies the app's single Room database and its DAOs to the Hilt singleton graph. The database
 * is built once from the application context. Each DAO provider takes that same instance, so every
 * injected DAO works on one shared database file.
 */
package com.meldabex.moodly.data.di

import android.content.Context
import androidx.room.Room
import com.meldabex.moodly.data.local.CharacterDao
import com.meldabex.moodly.data.local.ChatDao
import com.meldabex.moodly.data.local.ChatSettingsSnapshotDao
import com.meldabex.moodly.data.local.MessageDao
import com.meldabex.moodly.data.local.MoodlyDatabase
import com.meldabex.moodly.data.local.MoodlyDatabaseMigrations
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object LocalDataModule {
    @Provides
    @Singleton
    fun provideMoodlyDatabase(
        @ApplicationContext context: Context,
    ): MoodlyDatabase {
        // Every migration in MoodlyDatabaseMigrations.ALL is spread into the builder. No
        // destructive fallback is set, so Room fails to open a database whose version step has no
        // matching migration.
        return Room.databaseBuilder(
            context,
            MoodlyDatabase::class.java,
            "moodly.db",
        ).addMigrations(*MoodlyDatabaseMigrations.ALL).build()
    }

    @Provides @Singleton
    fun provideCharacterDao(database: MoodlyDatabase): CharacterDao = database.characterDao()

    @Provides @Singleton
    fun provideChatDao(database: MoodlyDatabase): ChatDao = database.chatDao()

    @Provides @Singleton
    fun provideMessageDao(database: MoodlyDatabase): MessageDao = database.messageDao()

    @Provides @Singleton
    fun provideChatSettingsSnapshotDao(database: MoodlyDatabase): ChatSettingsSnapshotDao {
        return database.chatSettingsSnapshotDao()
    }
}
