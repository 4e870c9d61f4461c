/*
 * Builds PushManager objects from three providers: context, auth token store and push API service.
 * get() resolves them in constructor order and hands them to newInstance. create() wraps the
 * providers because the constructor is private, and newInstance builds a manager directly from
 * ready values.
 */
package com.meldabex.moodly.integration.push;

import android.content.Context;

import com.meldabex.moodly.data.auth.AuthTokenStore;
import com.meldabex.moodly.data.network.PushApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PushManager_Factory implements Factory<PushManager> {
  private final Provider<Context> contextProvider;

  private final Provider<AuthTokenStore> tokenStoreProvider;

  private final Provider<PushApiService> pushApiServiceProvider;

  private PushManager_Factory(Provider<Context> contextProvider,
      Provider<AuthTokenStore> tokenStoreProvider, Provider<PushApiService> pushApiServiceProvider) {
    this.contextProvider = contextProvider;
    this.tokenStoreProvider = tokenStoreProvider;
    this.pushApiServiceProvider = pushApiServiceProvider;
  }

  @Override
  public PushManager get() {
    // Each call resolves all three providers again. Whether push managers share a token store with
    // the other consumers here depends on that binding's scope.
    return newInstance(contextProvider.get(), tokenStoreProvider.get(), pushApiServiceProvider.get());
  }

  public static PushManager_Factory create(Provider<Context> contextProvider,
      Provider<AuthTokenStore> tokenStoreProvider, Provider<PushApiService> pushApiServiceProvider) {
    return new PushManager_Factory(contextProvider, tokenStoreProvider, pushApiServiceProvider);
  }

  public static PushManager newInstance(Context context, AuthTokenStore tokenStore,
      PushApiService pushApiService) {
    return new PushManager(context, tokenStore, pushApiService);
  }
}
