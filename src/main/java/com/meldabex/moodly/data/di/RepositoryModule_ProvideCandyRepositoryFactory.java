/*
 * Holds one Provider<CandyApiService> and turns it into a CandyRepository only when get() is
 * called.
 */
package com.meldabex.moodly.data.di;

import com.meldabex.moodly.data.network.CandyApiService;
import com.meldabex.moodly.data.repository.CandyRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Builds the CandyRepository from the candy API service, through RepositoryModule.INSTANCE.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class RepositoryModule_ProvideCandyRepositoryFactory implements Factory<CandyRepository> {
  private final Provider<CandyApiService> candyApiServiceProvider;

  // Private; create() is the only way in, and it keeps the provider without resolving it.
  private RepositoryModule_ProvideCandyRepositoryFactory(Provider<CandyApiService> candyApiServiceProvider) {
    this.candyApiServiceProvider = candyApiServiceProvider;
  }

  @Override
  public CandyRepository get() {
    // Every get() makes a fresh call to the provider and the module; this class keeps no
    // repository.
    return provideCandyRepository(candyApiServiceProvider.get());
  }

  public static RepositoryModule_ProvideCandyRepositoryFactory create(Provider<CandyApiService> candyApiServiceProvider) {
    return new RepositoryModule_ProvideCandyRepositoryFactory(candyApiServiceProvider);
  }

  public static CandyRepository provideCandyRepository(CandyApiService candyApiService) {
    // checkNotNullFromProvides throws if the module method returns null, so injected
    // CandyRepository values are never null.
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideCandyRepository(candyApiService));
  }
}
