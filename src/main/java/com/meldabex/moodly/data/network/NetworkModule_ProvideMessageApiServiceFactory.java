/*
 * Supplies the MessageApiService: a Retrofit from the held provider goes to NetworkModule's
 * provideMessageApiService, and a null result is rejected.
 */
package com.meldabex.moodly.data.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NetworkModule_ProvideMessageApiServiceFactory implements Factory<MessageApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideMessageApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MessageApiService get() {
    // The Retrofit is resolved fresh on every get; the provider's scope decides whether it is
    // shared.
    return provideMessageApiService(retrofitProvider.get());
  }

  public static NetworkModule_ProvideMessageApiServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideMessageApiServiceFactory(retrofitProvider);
  }

  public static MessageApiService provideMessageApiService(Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException for a null module result.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideMessageApiService(retrofit));
  }
}
