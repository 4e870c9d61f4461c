/*
 * Hands Dagger a PhoneApiService built by NetworkModule from whatever Retrofit retrofitProvider
 * returns at the moment get() runs.
 */
package com.meldabex.moodly.data.network;

import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Supplies PhoneApiService from the Retrofit that retrofitProvider returns.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class NetworkModule_ProvidePhoneApiServiceFactory implements Factory<PhoneApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvidePhoneApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public PhoneApiService get() {
    // The Retrofit is resolved per call rather than held in a field, so each get() goes through
    // the provider again.
    return providePhoneApiService(retrofitProvider.get());
  }

  public static NetworkModule_ProvidePhoneApiServiceFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvidePhoneApiServiceFactory(retrofitProvider);
  }

  public static PhoneApiService providePhoneApiService(Retrofit retrofit) {
    // A null from NetworkModule raises a NullPointerException here rather than surfacing later
    // inside a caller.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providePhoneApiService(retrofit));
  }
}
