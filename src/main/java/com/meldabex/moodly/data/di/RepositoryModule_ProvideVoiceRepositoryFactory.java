/*
 * Supplies a VoiceRepository to Dagger by taking a VoiceApiService from its provider and passing
 * it to RepositoryModule.INSTANCE.provideVoiceRepository.
 */
package com.meldabex.moodly.data.di;

import com.meldabex.moodly.data.network.VoiceApiService;
import com.meldabex.moodly.data.repository.VoiceRepository;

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
public final class RepositoryModule_ProvideVoiceRepositoryFactory implements Factory<VoiceRepository> {
  private final Provider<VoiceApiService> voiceApiServiceProvider;

  private RepositoryModule_ProvideVoiceRepositoryFactory(
      Provider<VoiceApiService> voiceApiServiceProvider) {
    this.voiceApiServiceProvider = voiceApiServiceProvider;
  }

  // Resolves the service again and calls the module each time; nothing is cached here.
  @Override
  public VoiceRepository get() {
    return provideVoiceRepository(voiceApiServiceProvider.get());
  }

  public static RepositoryModule_ProvideVoiceRepositoryFactory create(
      Provider<VoiceApiService> voiceApiServiceProvider) {
    return new RepositoryModule_ProvideVoiceRepositoryFactory(voiceApiServiceProvider);
  }

  // Static path for callers that already hold a service; a null from the module leads to an
  // exception instead of a null repository.
  public static VoiceRepository provideVoiceRepository(VoiceApiService voiceApiService) {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideVoiceRepository(voiceApiService));
  }
}
