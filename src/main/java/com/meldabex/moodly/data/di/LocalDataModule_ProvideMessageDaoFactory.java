/*
 * Supplies a MessageDao for injection: get() resolves the MoodlyDatabase provider and passes the
 * database to LocalDataModule.INSTANCE.provideMessageDao.
 */
package com.meldabex.moodly.data.di;

import com.meldabex.moodly.data.local.MessageDao;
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
public final class LocalDataModule_ProvideMessageDaoFactory implements Factory<MessageDao> {
  private final Provider<MoodlyDatabase> databaseProvider;

  private LocalDataModule_ProvideMessageDaoFactory(Provider<MoodlyDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public MessageDao get() {
    // Every call resolves the provider again; whether callers share one database or one DAO
    // depends on the provider and the module, not on this class.
    return provideMessageDao(databaseProvider.get());
  }

  public static LocalDataModule_ProvideMessageDaoFactory create(Provider<MoodlyDatabase> databaseProvider) {
    return new LocalDataModule_ProvideMessageDaoFactory(databaseProvider);
  }

  public static MessageDao provideMessageDao(MoodlyDatabase database) {
    // Throws through checkNotNullFromProvides when the module returns null.
    return Preconditions.checkNotNullFromProvides(LocalDataModule.INSTANCE.provideMessageDao(database));
  }
}
