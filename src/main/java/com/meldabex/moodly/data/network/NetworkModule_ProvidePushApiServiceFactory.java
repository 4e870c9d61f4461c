/*
 * Wraps the module's push service method behind Dagger's Factory interface. create keeps a
 * Retrofit provider, and each get call resolves a Retrofit from it and passes it to the static
 * providePushApiService, which calls NetworkModule.INSTANCE.
 */
package com.meldabex.moodly.data.network;

import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Supplies PushApiService from the Retrofit that retrofitProvider returns.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class NetworkModule_ProvidePushApiServiceFactory implements Factory<PushApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvidePushApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public PushApiService get() {
    return providePushApiService(retrofitProvider.get());
  }

  public static NetworkModule_ProvidePushApiServiceFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvidePushApiServiceFactory(retrofitProvider);
  }

  public static PushApiService providePushApiService(Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so a
    // caller either receives a non-null service or the lookup fails.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providePushApiService(retrofit));
  }
}
