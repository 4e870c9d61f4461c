/*
 * Supplies a StickerRepository to Dagger from a single StickerApiService provider, leaving
 * construction to RepositoryModule.INSTANCE.provideStickerRepository.
 */
package com.meldabex.moodly.data.di;

import com.meldabex.moodly.data.network.StickerApiService;
import com.meldabex.moodly.data.repository.StickerRepository;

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
public final class RepositoryModule_ProvideStickerRepositoryFactory implements Factory<StickerRepository> {
  private final Provider<StickerApiService> stickerApiServiceProvider;

  private RepositoryModule_ProvideStickerRepositoryFactory(
      Provider<StickerApiService> stickerApiServiceProvider) {
    this.stickerApiServiceProvider = stickerApiServiceProvider;
  }

  // Resolves the provider and calls the module on each call, so repeated requests are not served
  // from a cache in this class.
  @Override
  public StickerRepository get() {
    return provideStickerRepository(stickerApiServiceProvider.get());
  }

  public static RepositoryModule_ProvideStickerRepositoryFactory create(
      Provider<StickerApiService> stickerApiServiceProvider) {
    return new RepositoryModule_ProvideStickerRepositoryFactory(stickerApiServiceProvider);
  }

  // Works without the factory given a ready service; a null from the module becomes an exception.
  public static StickerRepository provideStickerRepository(StickerApiService stickerApiService) {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideStickerRepository(stickerApiService));
  }
}
