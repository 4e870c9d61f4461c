/*
 * Builds ClientLogger objects from three providers: context, auth token store and client-logs API
 * service. get() resolves all three in constructor order and forwards them to newInstance.
 * create() is the public way to get a factory because the constructor is private, and newInstance
 * builds a logger directly from ready values.
 */
package com.meldabex.moodly.integration.logging;

import android.content.Context;

import com.meldabex.moodly.data.auth.AuthTokenStore;
import com.meldabex.moodly.data.network.ClientLogsApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ClientLogger_Factory implements Factory<ClientLogger> {
  private final Provider<Context> contextProvider;

  private final Provider<AuthTokenStore> tokenStoreProvider;

  private final Provider<ClientLogsApiService> clientLogsApiServiceProvider;

  private ClientLogger_Factory(Provider<Context> contextProvider,
      Provider<AuthTokenStore> tokenStoreProvider,
      Provider<ClientLogsApiService> clientLogsApiServiceProvider) {
    this.contextProvider = contextProvider;
    this.tokenStoreProvider = tokenStoreProvider;
    this.clientLogsApiServiceProvider = clientLogsApiServiceProvider;
  }

  @Override
  public ClientLogger get() {
    // The providers are resolved afresh on each call. Two loggers share a token store or API
    // service only if those bindings are scoped to return one instance.
    return newInstance(contextProvider.get(), tokenStoreProvider.get(), clientLogsApiServiceProvider.get());
  }

  public static ClientLogger_Factory create(Provider<Context> contextProvider,
      Provider<AuthTokenStore> tokenStoreProvider,
      Provider<ClientLogsApiService> clientLogsApiServiceProvider) {
    return new ClientLogger_Factory(contextProvider, tokenStoreProvider, clientLogsApiServiceProvider);
  }

  public static ClientLogger newInstance(Context context, AuthTokenStore tokenStore,
      ClientLogsApiService clientLogsApiService) {
    return new ClientLogger(context, tokenStore, clientLogsApiService);
  }
}
