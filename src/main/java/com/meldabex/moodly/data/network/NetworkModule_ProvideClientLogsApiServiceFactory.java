/*
 * Supplies the ClientLogsApiService: get fetches a Retrofit from the provider given to create and
 * passes it to NetworkModule's provideClientLogsApiService, and the static method guards against a
 * null return.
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
public final class NetworkModule_ProvideClientLogsApiServiceFactory implements Factory<ClientLogsApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideClientLogsApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ClientLogsApiService get() {
    return provideClientLogsApiService(retrofitProvider.get());
  }

  public static NetworkModule_ProvideClientLogsApiServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideClientLogsApiServiceFactory(retrofitProvider);
  }

  public static ClientLogsApiService provideClientLogsApiService(Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException if the module yields null, so no null
    // service is injected.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideClientLogsApiService(retrofit));
  }
}
