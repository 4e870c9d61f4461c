/*
 * Supplies a ChatSettingsSnapshotDao for injection: each get() resolves the MoodlyDatabase
 * provider and hands the database to LocalDataModule.INSTANCE.provideChatSettingsSnapshotDao.
 */
package com.meldabex.moodly.data.di;

import com.meldabex.moodly.data.local.ChatSettingsSnapshotDao;
import com.meldabex.moodly.data.local.MoodlyDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class LocalDataModule_ProvideChatSettingsSnapshotDaoFactory implements Factory<ChatSettingsSnapshotDao> {
  // Held unresolved, so creating this factory asks for no database.
  private final Provider<MoodlyDatabase> databaseProvider;

  private LocalDataModule_ProvideChatSettingsSnapshotDaoFactory(Provider<MoodlyDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ChatSettingsSnapshotDao get() {
    // Each call repeats both the provider lookup and the module call; this class keeps no
    // instance.
    return provideChatSettingsSnapshotDao(databaseProvider.get());
  }

  public static LocalDataModule_ProvideChatSettingsSnapshotDaoFactory create(Provider<MoodlyDatabase> databaseProvider) {
    return new LocalDataModule_ProvideChatSettingsSnapshotDaoFactory(databaseProvider);
  }

  // Callable without a factory instance when a database is already at hand; the only step it adds
  // is the null check on the module's result.
  public static ChatSettingsSnapshotDao provideChatSettingsSnapshotDao(MoodlyDatabase database) {
    return Preconditions.checkNotNullFromProvides(LocalDataModule.INSTANCE.provideChatSettingsSnapshotDao(database));
  }
}
