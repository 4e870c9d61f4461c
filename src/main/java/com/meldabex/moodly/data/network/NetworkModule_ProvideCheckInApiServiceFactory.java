/*
 * Supplies the CheckInApiService by calling NetworkModule's provideCheckInApiService with a
 * Retrofit taken from the held provider, then rejecting a null result.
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
public final class NetworkModule_ProvideCheckInApiServiceFactory implements Factory<CheckInApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideCheckInApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CheckInApiService get() {
    // The Retrofit lookup happens on every call, so the provider's scoping decides whether each
    // service is built on the same Retrofit.
    return provideCheckInApiService(retrofitProvider.get());
  }

  public static NetworkModule_ProvideCheckInApiServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideCheckInApiServiceFactory(retrofitProvider);
  }

  public static CheckInApiService provideCheckInApiService(Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException on null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideCheckInApiService(retrofit));
  }
}
