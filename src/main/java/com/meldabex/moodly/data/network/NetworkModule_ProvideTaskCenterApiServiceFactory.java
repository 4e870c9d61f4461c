/*
 * Exposes the module's task center service method as a Dagger Factory. The factory holds only the
 * Retrofit provider given to create, and each get call resolves it and delegates to
 * NetworkModule.INSTANCE.
 */
package com.meldabex.moodly.data.network;

import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Supplies TaskCenterApiService from the Retrofit that retrofitProvider returns.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class NetworkModule_ProvideTaskCenterApiServiceFactory implements Factory<TaskCenterApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideTaskCenterApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TaskCenterApiService get() {
    // The Retrofit is fetched on every call and nothing is cached, so what get returns depends on
    // what the provider and the module return each time.
    return provideTaskCenterApiService(retrofitProvider.get());
  }

  public static NetworkModule_ProvideTaskCenterApiServiceFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideTaskCenterApiServiceFactory(retrofitProvider);
  }

  public static TaskCenterApiService provideTaskCenterApiService(Retrofit retrofit) {
    // checkNotNullFromProvides turns a null module result into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideTaskCenterApiService(retrofit));
  }
}
