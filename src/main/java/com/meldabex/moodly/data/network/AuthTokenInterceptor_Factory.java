/*
 * Supplies AuthTokenInterceptor objects by calling the interceptor's constructor directly with an
 * AuthTokenStore and a Context, each fetched from its provider on every get. Only create can make
 * the factory, since its constructor is private, and newInstance builds an interceptor from plain
 * values.
 */
package com.meldabex.moodly.data.network;

import android.content.Context;

import com.meldabex.moodly.data.auth.AuthTokenStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AuthTokenInterceptor_Factory implements Factory<AuthTokenInterceptor> {
  private final Provider<AuthTokenStore> authTokenStoreProvider;

  private final Provider<Context> contextProvider;

  private AuthTokenInterceptor_Factory(Provider<AuthTokenStore> authTokenStoreProvider,
      Provider<Context> contextProvider) {
    this.authTokenStoreProvider = authTokenStoreProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AuthTokenInterceptor get() {
    // The token store is fetched before the context, matching the parameter order of newInstance
    // and the interceptor constructor.
    return newInstance(authTokenStoreProvider.get(), contextProvider.get());
  }

  public static AuthTokenInterceptor_Factory create(
      Provider<AuthTokenStore> authTokenStoreProvider, Provider<Context> contextProvider) {
    return new AuthTokenInterceptor_Factory(authTokenStoreProvider, contextProvider);
  }

  public static AuthTokenInterceptor newInstance(AuthTokenStore authTokenStore, Context context) {
    return new AuthTokenInterceptor(authTokenStore, context);
  }
}
