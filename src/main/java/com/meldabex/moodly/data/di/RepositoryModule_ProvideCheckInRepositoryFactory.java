/*
 * Supplies a CheckInRepository to Dagger from a single CheckInApiService provider, leaving
 * construction to RepositoryModule.INSTANCE.provideCheckInRepository.
 */
package com.meldabex.moodly.data.di;

import com.meldabex.moodly.data.network.CheckInApiService;
import com.meldabex.moodly.data.repository.CheckInRepository;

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
public final class RepositoryModule_ProvideCheckInRepositoryFactory implements Factory<CheckInRepository> {
  private final Provider<CheckInApiService> checkInApiServiceProvider;

  private RepositoryModule_ProvideCheckInRepositoryFactory(
      Provider<CheckInApiService> checkInApiServiceProvider) {
    this.checkInApiServiceProvider = checkInApiServiceProvider;
  }

  // Resolves the API service again on each call and asks the module again; the factory keeps no
  // instance of its own.
  @Override
  public CheckInRepository get() {
    return provideCheckInRepository(checkInApiServiceProvider.get());
  }

  public static RepositoryModule_ProvideCheckInRepositoryFactory create(
      Provider<CheckInApiService> checkInApiServiceProvider) {
    return new RepositoryModule_ProvideCheckInRepositoryFactory(checkInApiServiceProvider);
  }

  // Callable without a factory when the service is already at hand; a null from the module raises
  // an exception instead of being returned.
  public static CheckInRepository provideCheckInRepository(CheckInApiService checkInApiService) {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideCheckInRepository(checkInApiService));
  }
}
