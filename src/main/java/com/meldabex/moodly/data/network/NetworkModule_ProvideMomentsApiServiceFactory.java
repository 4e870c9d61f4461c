/*
 * Supplies the MomentsApiService by handing a Retrofit from the provider set in create to
 * NetworkModule's provideMomentsApiService and refusing a null result.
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
public final class NetworkModule_ProvideMomentsApiServiceFactory implements Factory<MomentsApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideMomentsApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MomentsApiService get() {
    // Each call repeats the Retrofit lookup and the module call; nothing is cached in the factory.
    return provideMomentsApiService(retrofitProvider.get());
  }

  public static NetworkModule_ProvideMomentsApiServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideMomentsApiServiceFactory(retrofitProvider);
  }

  public static MomentsApiService provideMomentsApiService(Retrofit retrofit) {
    // A null return triggers a NullPointerException from checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideMomentsApiService(retrofit));
  }
}
