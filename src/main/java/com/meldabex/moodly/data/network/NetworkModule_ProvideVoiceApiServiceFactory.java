/*
 * Supplies VoiceApiService to Dagger. The Retrofit provider given to create is the only state, and
 * each get call resolves it and delegates to NetworkModule.INSTANCE through the static
 * provideVoiceApiService.
 */
package com.meldabex.moodly.data.network;

import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Supplies VoiceApiService from the Retrofit that retrofitProvider returns.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class NetworkModule_ProvideVoiceApiServiceFactory implements Factory<VoiceApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideVoiceApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public VoiceApiService get() {
    // Nothing is cached, so every call resolves a Retrofit and calls the module again.
    return provideVoiceApiService(retrofitProvider.get());
  }

  public static NetworkModule_ProvideVoiceApiServiceFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideVoiceApiServiceFactory(retrofitProvider);
  }

  public static VoiceApiService provideVoiceApiService(Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException when the module returns null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideVoiceApiService(retrofit));
  }
}
