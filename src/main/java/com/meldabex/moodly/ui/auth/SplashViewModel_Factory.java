/*
 * Builds SplashViewModel objects from seven providers: app context, token store, WebSocket
 * manager, analytics initializer, attribution reporter, cold-splash ad coordinator and startup
 * strategy repository. get() resolves each provider once per call, in constructor order, and hands
 * the values to newInstance. The attribution reporter it receives is itself built by
 * AttributionReporter_Factory, which in turn needs an OaidProvider from OaidProvider_Factory. So
 * asking for one splash view model can pull a chain of dependencies. create() is the only way to
 * get a factory because the constructor is private.
 */
package com.meldabex.moodly.ui.auth;

import android.content.Context;

import com.meldabex.moodly.ads.ColdSplashAdCoordinator;
import com.meldabex.moodly.data.auth.AuthTokenStore;
import com.meldabex.moodly.data.repository.StartupStrategyRepository;
import com.meldabex.moodly.data.stream.GlobalWebSocketManager;
import com.meldabex.moodly.integration.analytics.UmengInitializer;
import com.meldabex.moodly.integration.attribution.AttributionReporter;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SplashViewModel_Factory implements Factory<SplashViewModel> {
  private final Provider<Context> appContextProvider;

  private final Provider<AuthTokenStore> tokenStoreProvider;

  private final Provider<GlobalWebSocketManager> webSocketManagerProvider;

  private final Provider<UmengInitializer> umengInitializerProvider;

  private final Provider<AttributionReporter> attributionReporterProvider;

  private final Provider<ColdSplashAdCoordinator> coldSplashAdCoordinatorProvider;

  private final Provider<StartupStrategyRepository> startupStrategyRepositoryProvider;

  /**
   * The seven fields are stored in the same order as the constructor parameters of
   * SplashViewModel. get() relies on that order when it calls newInstance.
   */
  private SplashViewModel_Factory(Provider<Context> appContextProvider,
      Provider<AuthTokenStore> tokenStoreProvider,
      Provider<GlobalWebSocketManager> webSocketManagerProvider,
      Provider<UmengInitializer> umengInitializerProvider,
      Provider<AttributionReporter> attributionReporterProvider,
      Provider<ColdSplashAdCoordinator> coldSplashAdCoordinatorProvider,
      Provider<StartupStrategyRepository> startupStrategyRepositoryProvider) {
    this.appContextProvider = appContextProvider;
    this.tokenStoreProvider = tokenStoreProvider;
    this.webSocketManagerProvider = webSocketManagerProvider;
    this.umengInitializerProvider = umengInitializerProvider;
    this.attributionReporterProvider = attributionReporterProvider;
    this.coldSplashAdCoordinatorProvider = coldSplashAdCoordinatorProvider;
    this.startupStrategyRepositoryProvider = startupStrategyRepositoryProvider;
  }

  @Override
  public SplashViewModel get() {
    // Providers are evaluated left to right as Java requires for arguments. Any provider that does
    // work when resolved, such as building the attribution reporter, runs in this order.
    return newInstance(appContextProvider.get(), tokenStoreProvider.get(), webSocketManagerProvider.get(), umengInitializerProvider.get(), attributionReporterProvider.get(), coldSplashAdCoordinatorProvider.get(), startupStrategyRepositoryProvider.get());
  }

  public static SplashViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<AuthTokenStore> tokenStoreProvider,
      Provider<GlobalWebSocketManager> webSocketManagerProvider,
      Provider<UmengInitializer> umengInitializerProvider,
      Provider<AttributionReporter> attributionReporterProvider,
      Provider<ColdSplashAdCoordinator> coldSplashAdCoordinatorProvider,
      Provider<StartupStrategyRepository> startupStrategyRepositoryProvider) {
    return new SplashViewModel_Factory(appContextProvider, tokenStoreProvider, webSocketManagerProvider, umengInitializerProvider, attributionReporterProvider, coldSplashAdCoordinatorProvider, startupStrategyRepositoryProvider);
  }

  /**
   * Forwards all seven values to the SplashViewModel constructor unchanged. Adding a dependency
   * means adding it here, to the fields, to create() and to get() in matching positions.
   */
  public static SplashViewModel newInstance(Context appContext, AuthTokenStore tokenStore,
      GlobalWebSocketManager webSocketManager, UmengInitializer umengInitializer,
      AttributionReporter attributionReporter, ColdSplashAdCoordinator coldSplashAdCoordinator,
      StartupStrategyRepository startupStrategyRepository) {
    return new SplashViewModel(appContext, tokenStore, webSocketManager, umengInitializer, attributionReporter, coldSplashAdCoordinator, startupStrategyRepository);
  }
}
