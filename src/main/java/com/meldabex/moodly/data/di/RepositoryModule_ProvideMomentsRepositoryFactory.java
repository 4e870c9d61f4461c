/*
 * Supplies a MomentsRepository to Dagger by taking a MomentsApiService from its provider and
 * passing it to RepositoryModule.INSTANCE.provideMomentsRepository.
 */
package com.meldabex.moodly.data.di;

import com.meldabex.moodly.data.network.MomentsApiService;
import com.meldabex.moodly.data.repository.MomentsRepository;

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
public final class RepositoryModule_ProvideMomentsRepositoryFactory implements Factory<MomentsRepository> {
  private final Provider<MomentsApiService> momentsApiServiceProvider;

  private RepositoryModule_ProvideMomentsRepositoryFactory(
      Provider<MomentsApiService> momentsApiServiceProvider) {
    this.momentsApiServiceProvider = momentsApiServiceProvider;
  }

  // Looks up the service and calls the module on every call; the factory holds only the provider,
  // never a built repository.
  @Override
  public MomentsRepository get() {
    return provideMomentsRepository(momentsApiServiceProvider.get());
  }

  public static RepositoryModule_ProvideMomentsRepositoryFactory create(
      Provider<MomentsApiService> momentsApiServiceProvider) {
    return new RepositoryModule_ProvideMomentsRepositoryFactory(momentsApiServiceProvider);
  }

  // Also callable directly with a service in hand; a null return from the module raises an
  // exception.
  public static MomentsRepository provideMomentsRepository(MomentsApiService momentsApiService) {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideMomentsRepository(momentsApiService));
  }
}
