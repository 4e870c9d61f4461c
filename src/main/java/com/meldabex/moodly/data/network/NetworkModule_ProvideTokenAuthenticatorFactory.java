/*
 * Builds TokenAuthenticator for Dagger from the token store alone; no Retrofit or client is
 * involved. Each get call resolves an AuthTokenStore through the stored provider and passes it to
 * NetworkModule.INSTANCE.provideTokenAuthenticator.
 */
package com.meldabex.moodly.data.network;

import com.meldabex.moodly.data.auth.AuthTokenStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Builds the TokenAuthenticator that refreshes the token on a 401.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class NetworkModule_ProvideTokenAuthenticatorFactory implements Factory<TokenAuthenticator> {
  private final Provider<AuthTokenStore> tokenStoreProvider;

  private NetworkModule_ProvideTokenAuthenticatorFactory(Provider<AuthTokenStore> tokenStoreProvider) {
    this.tokenStoreProvider = tokenStoreProvider;
  }

  @Override
  public TokenAuthenticator get() {
    // The token store is resolved at call time, not when create runs, so building the factory does
    // not need the store to exist yet.
    return provideTokenAuthenticator(tokenStoreProvider.get());
  }

  public static NetworkModule_ProvideTokenAuthenticatorFactory create(Provider<AuthTokenStore> tokenStoreProvider) {
    return new NetworkModule_ProvideTokenAuthenticatorFactory(tokenStoreProvider);
  }

  public static TokenAuthenticator provideTokenAuthenticator(AuthTokenStore tokenStore) {
    // Throws a NullPointerException if the module yields null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideTokenAuthenticator(tokenStore));
  }
}
