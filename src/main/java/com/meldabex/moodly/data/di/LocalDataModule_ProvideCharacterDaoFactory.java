/*
 * Supplies a CharacterDao to the injector: get() asks its Provider for the MoodlyDatabase and
 * passes it to LocalDataModule.INSTANCE.provideCharacterDao.
 */
package com.meldabex.moodly.data.di;

import com.meldabex.moodly.data.local.CharacterDao;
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
public final class LocalDataModule_ProvideCharacterDaoFactory implements Factory<CharacterDao> {
  private final Provider<MoodlyDatabase> databaseProvider;

  private LocalDataModule_ProvideCharacterDaoFactory(Provider<MoodlyDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public CharacterDao get() {
    // Nothing is cached here, so each get() asks for the database and calls the module method
    // again.
    return provideCharacterDao(databaseProvider.get());
  }

  public static LocalDataModule_ProvideCharacterDaoFactory create(Provider<MoodlyDatabase> databaseProvider) {
    return new LocalDataModule_ProvideCharacterDaoFactory(databaseProvider);
  }

  public static CharacterDao provideCharacterDao(MoodlyDatabase database) {
    // checkNotNullFromProvides throws if the module returns null, so no caller receives a null
    // DAO.
    return Preconditions.checkNotNullFromProvides(LocalDataModule.INSTANCE.provideCharacterDao(database));
  }
}
