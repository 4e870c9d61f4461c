/*
 * Supplies a UserRepository to Dagger by resolving a UserApiService and an AuthTokenStore, in that
 * order, and passing both to RepositoryModule.INSTANCE.provideUserRepository.
 */
package com.meldabex.moodly.data.di;

import com.meldabex.moodly.data.auth.AuthTokenStore;
import com.meldabex.moodly.data.network.UserApiService;
import com.meldabex.moodly.data.repository.UserRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class RepositoryModule_ProvideUserRepositoryFactory implements Factory<UserRepository> {
  private final Provider<UserApiService> userApiServiceProvider;

  // AuthTokenStore is the same type that the DeliveryAccount and VipRepository factories in this
  // package request, so each of them gets it from whatever binding the graph holds for that type.
  private final Provider<AuthTokenStore> tokenStoreProvider;

  private RepositoryModule_ProvideUserRepositoryFactory(
      Provider<UserApiService> userApiServiceProvider,
      Provider<AuthTokenStore> tokenStoreProvider) {
    this.userApiServiceProvider = userApiServiceProvider;
    this.tokenStoreProvider = tokenStoreProvider;
  }

  // Both providers are resolved again on every call; the factory keeps no repository between
  // calls.
  @Override
  public UserRepository get() {
    return provideUserRepository(userApiServiceProvider.get(), tokenStoreProvider.get());
  }

  public static RepositoryModule_ProvideUserRepositoryFactory create(
      Provider<UserApiService> userApiServiceProvider,
      Provider<AuthTokenStore> tokenStoreProvider) {
    return new RepositoryModule_ProvideUserRepositoryFactory(userApiServiceProvider, tokenStoreProvider);
  }

  // A null from the module is turned into an exception rather than returned to the caller.
  public static UserRepository provideUserRepository(UserApiService userApiService,
      AuthTokenStore tokenStore) {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideUserRepository(userApiService, tokenStore));
  }
}
