/*
 * Supplies the CandyApiService by handing a Retrofit from the held provider to NetworkModule's
 * provideCandyApiService; the factory holds just that provider, fixed by create.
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
public final class NetworkModule_ProvideCandyApiServiceFactory implements Factory<CandyApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideCandyApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CandyApiService get() {
    // Each get resolves the Retrofit again before calling the module.
    return provideCandyApiService(retrofitProvider.get());
  }

  public static NetworkModule_ProvideCandyApiServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideCandyApiServiceFactory(retrofitProvider);
  }

  public static CandyApiService provideCandyApiService(Retrofit retrofit) {
    // A null returned by the module method causes checkNotNullFromProvides to throw a
    // NullPointerException instead of injecting null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideCandyApiService(retrofit));
  }
}
