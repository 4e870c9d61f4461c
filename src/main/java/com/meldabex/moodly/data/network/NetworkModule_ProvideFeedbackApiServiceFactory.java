/*
 * Supplies the FeedbackApiService by passing a Retrofit from the stored provider to
 * NetworkModule's provideFeedbackApiService and null-checking what comes back.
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
public final class NetworkModule_ProvideFeedbackApiServiceFactory implements Factory<FeedbackApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideFeedbackApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public FeedbackApiService get() {
    // Nothing is cached here: each call fetches the Retrofit and invokes the module method again.
    return provideFeedbackApiService(retrofitProvider.get());
  }

  public static NetworkModule_ProvideFeedbackApiServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideFeedbackApiServiceFactory(retrofitProvider);
  }

  public static FeedbackApiService provideFeedbackApiService(Retrofit retrofit) {
    // A null from the module makes checkNotNullFromProvides throw a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideFeedbackApiService(retrofit));
  }
}
