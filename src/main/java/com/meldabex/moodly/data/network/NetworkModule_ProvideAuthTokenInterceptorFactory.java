/*
 * Supplies an AuthTokenInterceptor through NetworkModule's provideAuthTokenInterceptor rather than
 * the interceptor's constructor, so any setup that module method performs applies to the result.
 * get takes an AuthTokenStore and a Context from the providers fixed at create time and passes
 * them in that order.
 */
package com.meldabex.moodly.data.network;

import android.content.Context;

import com.meldabex.moodly.data.auth.AuthTokenStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NetworkModule_ProvideAuthTokenInterceptorFactory implements Factory<AuthTokenInterceptor> {
  private final Provider<AuthTokenStore> tokenStoreProvider;

  private final Provider<Context> contextProvider;

  private NetworkModule_ProvideAuthTokenInterceptorFactory(
      Provider<AuthTokenStore> tokenStoreProvider, Provider<Context> contextProvider) {
    this.tokenStoreProvider = tokenStoreProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AuthTokenInterceptor get() {
    return provideAuthTokenInterceptor(tokenStoreProvider.get(), contextProvider.get());
  }

  public static NetworkModule_ProvideAuthTokenInterceptorFactory create(
      Provider<AuthTokenStore> tokenStoreProvider, Provider<Context> contextProvider) {
    return new NetworkModule_ProvideAuthTokenInterceptorFactory(tokenStoreProvider, contextProvider);
  }

  public static AuthTokenInterceptor provideAuthTokenInterceptor(AuthTokenStore tokenStore,
      Context context) {
    // checkNotNullFromProvides throws a NullPointerException when the module returns null, so
    // callers of this static method get the null check too, without going through get.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAuthTokenInterceptor(tokenStore, context));
  }
}
