/*
 * Supplies an OkHttpClient from NetworkModule's provideAttributionOkHttpClient, which takes no
 * arguments; the stateless factory sits in a lazily loaded holder, so create always returns the
 * same factory object.
 */
package com.meldabex.moodly.data.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NetworkModule_ProvideAttributionOkHttpClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return provideAttributionOkHttpClient();
  }

  public static NetworkModule_ProvideAttributionOkHttpClientFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient provideAttributionOkHttpClient() {
    // A null from the module method makes checkNotNullFromProvides throw a NullPointerException
    // here.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAttributionOkHttpClient());
  }

  private static final class InstanceHolder {
    static final NetworkModule_ProvideAttributionOkHttpClientFactory INSTANCE = new NetworkModule_ProvideAttributionOkHttpClientFactory();
  }
}
