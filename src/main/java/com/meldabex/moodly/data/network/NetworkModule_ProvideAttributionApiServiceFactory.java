/*
 * Supplies the AttributionApiService: get takes a Retrofit from the held provider and hands it to
 * NetworkModule's provideAttributionApiService, and the static provide method rejects a null
 * result.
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
public final class NetworkModule_ProvideAttributionApiServiceFactory implements Factory<AttributionApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideAttributionApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AttributionApiService get() {
    // The Retrofit is requested on each call; whether it is the same object every time depends on
    // the scope of the provider passed to create.
    return provideAttributionApiService(retrofitProvider.get());
  }

  public static NetworkModule_ProvideAttributionApiServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideAttributionApiServiceFactory(retrofitProvider);
  }

  public static AttributionApiService provideAttributionApiService(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAttributionApiService(retrofit));
  }
}
