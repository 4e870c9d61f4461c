/*
 * Builds StartupStrategyRefreshViewModel objects from three providers: app context, user
 * repository and startup strategy repository. get() resolves all three per call and passes them to
 * newInstance. create() wraps the providers because the constructor is private. The startup
 * strategy repository is also a dependency of SplashViewModel, so how that binding is scoped
 * decides whether both view models see one repository.
 */
package com.meldabex.moodly.ui.auth;

import android.content.Context;

import com.meldabex.moodly.data.repository.StartupStrategyRepository;
import com.meldabex.moodly.data.repository.UserRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class StartupStrategyRefreshViewModel_Factory implements Factory<StartupStrategyRefreshViewModel> {
  private final Provider<Context> appContextProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<StartupStrategyRepository> startupStrategyRepositoryProvider;

  private StartupStrategyRefreshViewModel_Factory(Provider<Context> appContextProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<StartupStrategyRepository> startupStrategyRepositoryProvider) {
    this.appContextProvider = appContextProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.startupStrategyRepositoryProvider = startupStrategyRepositoryProvider;
  }

  @Override
  public StartupStrategyRefreshViewModel get() {
    // Arguments follow the constructor order of StartupStrategyRefreshViewModel: context, user
    // repository, strategy repository.
    return newInstance(appContextProvider.get(), userRepositoryProvider.get(), startupStrategyRepositoryProvider.get());
  }

  public static StartupStrategyRefreshViewModel_Factory create(
      Provider<Context> appContextProvider, Provider<UserRepository> userRepositoryProvider,
      Provider<StartupStrategyRepository> startupStrategyRepositoryProvider) {
    return new StartupStrategyRefreshViewModel_Factory(appContextProvider, userRepositoryProvider, startupStrategyRepositoryProvider);
  }

  public static StartupStrategyRefreshViewModel newInstance(Context appContext,
      UserRepository userRepository, StartupStrategyRepository startupStrategyRepository) {
    return new StartupStrategyRefreshViewModel(appContext, userRepository, startupStrategyRepository);
  }
}
