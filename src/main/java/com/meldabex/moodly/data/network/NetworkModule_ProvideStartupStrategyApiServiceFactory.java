/*
 * Produces StartupStrategyApiService for Dagger by delegating to NetworkModule.INSTANCE. Each get
 * call resolves a Retrofit through the stored provider and passes it to the static
 * provideStartupStrategyApiService.
 */
package com.meldabex.moodly.data.network;

import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Supplies StartupStrategyApiService from the Retrofit that retrofitProvider returns.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class NetworkModule_ProvideStartupStrategyApiServiceFactory implements Factory<StartupStrategyApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideStartupStrategyApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    // The provider is stored rather than a Retrofit, so no Retrofit is resolved before the first
    // get call.
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public StartupStrategyApiService get() {
    return provideStartupStrategyApiService(retrofitProvider.get());
  }

  public static NetworkModule_ProvideStartupStrategyApiServiceFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideStartupStrategyApiServiceFactory(retrofitProvider);
  }

  public static StartupStrategyApiService provideStartupStrategyApiService(Retrofit retrofit) {
    // Throws a NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideStartupStrategyApiService(retrofit));
  }
}
