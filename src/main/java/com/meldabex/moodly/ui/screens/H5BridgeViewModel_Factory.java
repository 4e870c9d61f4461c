/*
 * Builds H5BridgeViewModel objects from two dependencies: a UserRepository and an AuthTokenStore.
 * On each get() it resolves both from their providers and passes them to the constructor. create()
 * only stores the providers, and newInstance() takes already built objects.
 */
package com.meldabex.moodly.ui.screens;

import com.meldabex.moodly.data.auth.AuthTokenStore;
import com.meldabex.moodly.data.repository.UserRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class H5BridgeViewModel_Factory implements Factory<H5BridgeViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  /**
   * This provider is resolved on every get(), just like the repository provider, so token store
   * sharing depends on the provider's scope.
   */
  private final Provider<AuthTokenStore> tokenStoreProvider;

  private H5BridgeViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<AuthTokenStore> tokenStoreProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.tokenStoreProvider = tokenStoreProvider;
  }

  @Override
  public H5BridgeViewModel get() {
    // The user repository is resolved before the token store, and the arguments follow the
    // constructor's order. Each call returns a new H5BridgeViewModel.
    return newInstance(userRepositoryProvider.get(), tokenStoreProvider.get());
  }

  public static H5BridgeViewModel_Factory create(Provider<UserRepository> userRepositoryProvider,
      Provider<AuthTokenStore> tokenStoreProvider) {
    return new H5BridgeViewModel_Factory(userRepositoryProvider, tokenStoreProvider);
  }

  public static H5BridgeViewModel newInstance(UserRepository userRepository,
      AuthTokenStore tokenStore) {
    return new H5BridgeViewModel(userRepository, tokenStore);
  }
}
