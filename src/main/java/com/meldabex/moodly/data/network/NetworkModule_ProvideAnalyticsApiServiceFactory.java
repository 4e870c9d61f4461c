/*
 * Supplies the AnalyticsApiService by passing a Retrofit taken from the held provider to
 * NetworkModule's provideAnalyticsApiService; get repeats that lookup and module call on every
 * invocation.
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
public final class NetworkModule_ProvideAnalyticsApiServiceFactory implements Factory<AnalyticsApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideAnalyticsApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AnalyticsApiService get() {
    return provideAnalyticsApiService(retrofitProvider.get());
  }

  public static NetworkModule_ProvideAnalyticsApiServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideAnalyticsApiServiceFactory(retrofitProvider);
  }

  public static AnalyticsApiService provideAnalyticsApiService(Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a null service never reaches an injection site, whether it comes through get or a direct
    // call.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAnalyticsApiService(retrofit));
  }
}
