/*
 * Hands Dagger a ChatApiService: get() asks retrofitProvider for a Retrofit on every call and
 * passes it to NetworkModule, keeping no instance of its own.
 */
package com.meldabex.moodly.data.network;

import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Supplies ChatApiService from the Retrofit that retrofitProvider returns.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class NetworkModule_ProvideChatApiServiceFactory implements Factory<ChatApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideChatApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ChatApiService get() {
    return provideChatApiService(retrofitProvider.get());
  }

  // The constructor is private, so create() is the only way to get a factory;
  // provideChatApiService can be called directly when a Retrofit is already at hand.
  public static NetworkModule_ProvideChatApiServiceFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideChatApiServiceFactory(retrofitProvider);
  }

  public static ChatApiService provideChatApiService(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideChatApiService(retrofit));
  }
}
