/*
 * Gives Dagger the WeChatMpApiService. Each get call resolves a Retrofit from the provider fixed
 * at create and forwards it through the static provideWeChatMpApiService to
 * NetworkModule.INSTANCE.
 */
package com.meldabex.moodly.data.network;

import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Supplies WeChatMpApiService from the Retrofit that retrofitProvider returns.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class NetworkModule_ProvideWeChatMpApiServiceFactory implements Factory<WeChatMpApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideWeChatMpApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public WeChatMpApiService get() {
    // The provider is consulted on every call; this class keeps no service instance between calls.
    return provideWeChatMpApiService(retrofitProvider.get());
  }

  public static NetworkModule_ProvideWeChatMpApiServiceFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideWeChatMpApiServiceFactory(retrofitProvider);
  }

  public static WeChatMpApiService provideWeChatMpApiService(Retrofit retrofit) {
    // Callers that already hold a Retrofit can call this directly. A null module result raises a
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideWeChatMpApiService(retrofit));
  }
}
