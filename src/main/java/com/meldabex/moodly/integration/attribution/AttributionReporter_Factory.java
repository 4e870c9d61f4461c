/*
 * Builds AttributionReporter objects for the Dagger graph. The factory holds four providers, and
 * each get() pulls one value from each provider in constructor order and hands them to
 * newInstance. The constructor is private, so create() is the only way to get a factory.
 * newInstance lets a caller build a reporter directly from dependencies it already has, without
 * going through any provider.
 */
package com.meldabex.moodly.integration.attribution;

import android.content.Context;

import com.meldabex.moodly.data.auth.AuthTokenStore;
import com.meldabex.moodly.data.network.AttributionApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AttributionReporter_Factory implements Factory<AttributionReporter> {
  private final Provider<Context> contextProvider;

  private final Provider<AuthTokenStore> tokenStoreProvider;

  private final Provider<OaidProvider> oaidProvider;

  private final Provider<AttributionApiService> attributionApiServiceProvider;

  private AttributionReporter_Factory(Provider<Context> contextProvider,
      Provider<AuthTokenStore> tokenStoreProvider, Provider<OaidProvider> oaidProvider,
      Provider<AttributionApiService> attributionApiServiceProvider) {
    this.contextProvider = contextProvider;
    this.tokenStoreProvider = tokenStoreProvider;
    this.oaidProvider = oaidProvider;
    this.attributionApiServiceProvider = attributionApiServiceProvider;
  }

  @Override
  public AttributionReporter get() {
    // Every call asks each provider again, so this factory does not decide whether the reporter
    // shares its Context, token store, OAID provider or API service with other objects. That
    // sharing depends on how those bindings are scoped elsewhere in the graph.
    return newInstance(contextProvider.get(), tokenStoreProvider.get(), oaidProvider.get(), attributionApiServiceProvider.get());
  }

  public static AttributionReporter_Factory create(Provider<Context> contextProvider,
      Provider<AuthTokenStore> tokenStoreProvider, Provider<OaidProvider> oaidProvider,
      Provider<AttributionApiService> attributionApiServiceProvider) {
    return new AttributionReporter_Factory(contextProvider, tokenStoreProvider, oaidProvider, attributionApiServiceProvider);
  }

  public static AttributionReporter newInstance(Context context, AuthTokenStore tokenStore,
      OaidProvider oaidProvider, AttributionApiService attributionApiService) {
    return new AttributionReporter(context, tokenStore, oaidProvider, attributionApiService);
  }
}
