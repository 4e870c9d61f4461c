/*
 * Supplies a Retrofit built by NetworkModule's provideAttributionRetrofit from an OkHttpClient and
 * a Gson, each taken from its own provider when get runs. The two providers are fixed at create
 * time, so which client and Gson the Retrofit receives is decided by how those providers were
 * wired.
 */
package com.meldabex.moodly.data.network;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NetworkModule_ProvideAttributionRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  private NetworkModule_ProvideAttributionRetrofitFactory(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    // Arguments are fetched client first, then Gson, matching the module method's parameter order.
    return provideAttributionRetrofit(okHttpClientProvider.get(), gsonProvider.get());
  }

  public static NetworkModule_ProvideAttributionRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    return new NetworkModule_ProvideAttributionRetrofitFactory(okHttpClientProvider, gsonProvider);
  }

  public static Retrofit provideAttributionRetrofit(OkHttpClient okHttpClient, Gson gson) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAttributionRetrofit(okHttpClient, gson));
  }
}
