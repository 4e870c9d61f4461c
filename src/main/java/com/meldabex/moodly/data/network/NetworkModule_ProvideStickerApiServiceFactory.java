/*
 * Hands StickerApiService to Dagger. Each get call resolves a Retrofit and forwards it through the
 * static provideStickerApiService to NetworkModule.INSTANCE, which builds the service.
 */
package com.meldabex.moodly.data.network;

import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Supplies StickerApiService from the Retrofit that retrofitProvider returns.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class NetworkModule_ProvideStickerApiServiceFactory implements Factory<StickerApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideStickerApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public StickerApiService get() {
    return provideStickerApiService(retrofitProvider.get());
  }

  // The constructor is private, so create is the only way to obtain a factory; code that already
  // holds a Retrofit can call provideStickerApiService directly.
  public static NetworkModule_ProvideStickerApiServiceFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideStickerApiServiceFactory(retrofitProvider);
  }

  public static StickerApiService provideStickerApiService(Retrofit retrofit) {
    // Rejects a null module result with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideStickerApiService(retrofit));
  }
}
