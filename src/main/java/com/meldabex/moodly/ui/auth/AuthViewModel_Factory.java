/*
 * Builds AuthViewModel objects from five providers: auth and user repositories, the global
 * WebSocket manager, the current-user provider and the push manager. get() resolves every provider
 * in constructor order and passes the values to newInstance. The view model is registered with the
 * ViewModel map through AuthViewModel_HiltModules, which is where this factory's product is bound.
 * The constructor is private, so create() is the entry point, and newInstance allows direct
 * construction.
 */
package com.meldabex.moodly.ui.auth;

import com.meldabex.moodly.core.CurrentUserProvider;
import com.meldabex.moodly.data.repository.AuthRepository;
import com.meldabex.moodly.data.repository.UserRepository;
import com.meldabex.moodly.data.stream.GlobalWebSocketManager;
import com.meldabex.moodly.integration.push.PushManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<GlobalWebSocketManager> webSocketManagerProvider;

  private final Provider<CurrentUserProvider> currentUserProvider;

  private final Provider<PushManager> pushManagerProvider;

  private AuthViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<GlobalWebSocketManager> webSocketManagerProvider,
      Provider<CurrentUserProvider> currentUserProvider, Provider<PushManager> pushManagerProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.webSocketManagerProvider = webSocketManagerProvider;
    this.currentUserProvider = currentUserProvider;
    this.pushManagerProvider = pushManagerProvider;
  }

  @Override
  public AuthViewModel get() {
    // Argument order must match the AuthViewModel constructor. PushManager, for instance, is last
    // both here and in newInstance.
    return newInstance(authRepositoryProvider.get(), userRepositoryProvider.get(), webSocketManagerProvider.get(), currentUserProvider.get(), pushManagerProvider.get());
  }

  public static AuthViewModel_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<GlobalWebSocketManager> webSocketManagerProvider,
      Provider<CurrentUserProvider> currentUserProvider, Provider<PushManager> pushManagerProvider) {
    return new AuthViewModel_Factory(authRepositoryProvider, userRepositoryProvider, webSocketManagerProvider, currentUserProvider, pushManagerProvider);
  }

  /**
   * The five arguments go to the constructor unchanged, so this method adds no checks; a null
   * passes straight through to AuthViewModel.
   */
  public static AuthViewModel newInstance(AuthRepository authRepository,
      UserRepository userRepository, GlobalWebSocketManager webSocketManager,
      CurrentUserProvider currentUserProvider, PushManager pushManager) {
    return new AuthViewModel(authRepository, userRepository, webSocketManager, currentUserProvider, pushManager);
  }
}
