/*
 * Turns NetworkModule's VIP service method into a Dagger Factory. Each get call asks the stored
 * provider for a Retrofit and passes it to the static provideVipApiService.
 */
package com.meldabex.moodly.data.network;

import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Supplies VipApiService from the Retrofit that retrofitProvider returns.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class NetworkModule_ProvideVipApiServiceFactory implements Factory<VipApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideVipApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public VipApiService get() {
    // The Retrofit is resolved on each call, not once at construction.
    return provideVipApiService(retrofitProvider.get());
  }

  public static NetworkModule_ProvideVipApiServiceFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideVipApiServiceFactory(retrofitProvider);
  }

  public static VipApiService provideVipApiService(Retrofit retrofit) {
    // The static method can be called directly with a Retrofit. It throws a NullPointerException
    // if the module returns null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideVipApiService(retrofit));
  }
}
