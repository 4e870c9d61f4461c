/*
 * Supplies a StartupStrategyRepository to Dagger: get takes a StartupStrategyApiService from its
 * provider and hands it to RepositoryModule.INSTANCE.provideStartupStrategyRepository, whose
 * result must be non-null.
 */
package com.meldabex.moodly.data.di;

import com.meldabex.moodly.data.network.StartupStrategyApiService;
import com.meldabex.moodly.data.repository.StartupStrategyRepository;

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
public final class RepositoryModule_ProvideStartupStrategyRepositoryFactory implements Factory<StartupStrategyRepository> {
  // Kept as a provider so the service is not resolved when create builds the factory, only when a
  // repository is requested.
  private final Provider<StartupStrategyApiService> startupStrategyApiServiceProvider;

  private RepositoryModule_ProvideStartupStrategyRepositoryFactory(
      Provider<StartupStrategyApiService> startupStrategyApiServiceProvider) {
    this.startupStrategyApiServiceProvider = startupStrategyApiServiceProvider;
  }

  // No result is remembered between calls; each call goes through the module again.
  @Override
  public StartupStrategyRepository get() {
    return provideStartupStrategyRepository(startupStrategyApiServiceProvider.get());
  }

  public static RepositoryModule_ProvideStartupStrategyRepositoryFactory create(
      Provider<StartupStrategyApiService> startupStrategyApiServiceProvider) {
    return new RepositoryModule_ProvideStartupStrategyRepositoryFactory(startupStrategyApiServiceProvider);
  }

  // Static entry point that skips the provider; checkNotNullFromProvides throws if the module
  // yields null.
  public static StartupStrategyRepository provideStartupStrategyRepository(
      StartupStrategyApiService startupStrategyApiService) {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideStartupStrategyRepository(startupStrategyApiService));
  }
}
