/*
 * Supplies the LocallyDeletedMessageDataSource binding by passing a LocallyDeletedMessageStore
 * from its provider to RepositoryModule.INSTANCE.provideLocallyDeletedMessageDataSource. Code that
 * asks for the data source type therefore receives whatever the module builds from the store.
 */
package com.meldabex.moodly.data.di;

import com.meldabex.moodly.data.local.LocallyDeletedMessageDataSource;
import com.meldabex.moodly.data.local.LocallyDeletedMessageStore;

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
public final class RepositoryModule_ProvideLocallyDeletedMessageDataSourceFactory implements Factory<LocallyDeletedMessageDataSource> {
  // The store is fetched lazily, only inside get.
  private final Provider<LocallyDeletedMessageStore> storeProvider;

  private RepositoryModule_ProvideLocallyDeletedMessageDataSourceFactory(
      Provider<LocallyDeletedMessageStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  // Resolves the store on each call; nothing is cached in the factory.
  @Override
  public LocallyDeletedMessageDataSource get() {
    return provideLocallyDeletedMessageDataSource(storeProvider.get());
  }

  public static RepositoryModule_ProvideLocallyDeletedMessageDataSourceFactory create(
      Provider<LocallyDeletedMessageStore> storeProvider) {
    return new RepositoryModule_ProvideLocallyDeletedMessageDataSourceFactory(storeProvider);
  }

  // A null from the module is not passed on, because checkNotNullFromProvides throws instead.
  public static LocallyDeletedMessageDataSource provideLocallyDeletedMessageDataSource(
      LocallyDeletedMessageStore store) {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideLocallyDeletedMessageDataSource(store));
  }
}
