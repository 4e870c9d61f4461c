/*
 * Supplies a ChatDao for injection: get() resolves the stored database provider and passes the
 * MoodlyDatabase to LocalDataModule.INSTANCE.provideChatDao.
 */
package com.meldabex.moodly.data.di;

import com.meldabex.moodly.data.local.ChatDao;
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
public final class LocalDataModule_ProvideChatDaoFactory implements Factory<ChatDao> {
  private final Provider<MoodlyDatabase> databaseProvider;

  // Private; instances come only from create(), which stores the provider without resolving it.
  private LocalDataModule_ProvideChatDaoFactory(Provider<MoodlyDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ChatDao get() {
    return provideChatDao(databaseProvider.get());
  }

  public static LocalDataModule_ProvideChatDaoFactory create(Provider<MoodlyDatabase> databaseProvider) {
    return new LocalDataModule_ProvideChatDaoFactory(databaseProvider);
  }

  public static ChatDao provideChatDao(MoodlyDatabase database) {
    // A null from the module method makes checkNotNullFromProvides throw instead of returning.
    return Preconditions.checkNotNullFromProvides(LocalDataModule.INSTANCE.provideChatDao(database));
  }
}
