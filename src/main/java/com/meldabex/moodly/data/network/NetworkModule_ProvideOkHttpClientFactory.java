/*
 * Assembles the app's main OkHttpClient for Dagger: seven providers are stored when the factory is
 * created, and every get() resolves all of them and passes the results, in a fixed order, to
 * NetworkModule.provideOkHttpClient. Which interceptor runs where in the chain is decided there,
 * not here. A null client from NetworkModule throws at once instead of reaching callers.
 */
package com.meldabex.moodly.data.network;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Builds the main OkHttpClient from its interceptors and authenticator, in NetworkModule's parameter order.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  // Each provider field is resolved only inside get(), so no interceptor or authenticator is built
  // until a client is actually requested.
  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  private final Provider<ApiTimeoutInterceptor> apiTimeoutInterceptorProvider;

  private final Provider<VerboseNetworkLoggingInterceptor> verboseNetworkLoggingInterceptorProvider;

  private final Provider<NetworkErrorReportingInterceptor> networkErrorReportingInterceptorProvider;

  private final Provider<AuthTokenInterceptor> authTokenInterceptorProvider;

  private final Provider<MockApiInterceptor> mockApiInterceptorProvider;

  private final Provider<TokenAuthenticator> tokenAuthenticatorProvider;

  // Only stores the providers and resolves nothing, which lets Dagger wire this factory before any
  // of the seven dependencies can be built.
  private NetworkModule_ProvideOkHttpClientFactory(Provider<HttpLoggingInterceptor> loggingInterceptorProvider, Provider<ApiTimeoutInterceptor> apiTimeoutInterceptorProvider, Provider<VerboseNetworkLoggingInterceptor> verboseNetworkLoggingInterceptorProvider, Provider<NetworkErrorReportingInterceptor> networkErrorReportingInterceptorProvider, Provider<AuthTokenInterceptor> authTokenInterceptorProvider, Provider<MockApiInterceptor> mockApiInterceptorProvider, Provider<TokenAuthenticator> tokenAuthenticatorProvider) {
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.apiTimeoutInterceptorProvider = apiTimeoutInterceptorProvider;
    this.verboseNetworkLoggingInterceptorProvider = verboseNetworkLoggingInterceptorProvider;
    this.networkErrorReportingInterceptorProvider = networkErrorReportingInterceptorProvider;
    this.authTokenInterceptorProvider = authTokenInterceptorProvider;
    this.mockApiInterceptorProvider = mockApiInterceptorProvider;
    this.tokenAuthenticatorProvider = tokenAuthenticatorProvider;
  }

  @Override
  public OkHttpClient get() {
    // All seven providers are asked on every call, in parameter order; the arguments are
    // positional, so this order must follow NetworkModule.provideOkHttpClient's parameter list
    // whenever that list changes.
    return provideOkHttpClient(loggingInterceptorProvider.get(), apiTimeoutInterceptorProvider.get(), verboseNetworkLoggingInterceptorProvider.get(), networkErrorReportingInterceptorProvider.get(), authTokenInterceptorProvider.get(), mockApiInterceptorProvider.get(), tokenAuthenticatorProvider.get());
  }

  // The argument order here must match the private constructor's, since both take the same seven
  // providers positionally.
  public static NetworkModule_ProvideOkHttpClientFactory create(Provider<HttpLoggingInterceptor> loggingInterceptorProvider, Provider<ApiTimeoutInterceptor> apiTimeoutInterceptorProvider, Provider<VerboseNetworkLoggingInterceptor> verboseNetworkLoggingInterceptorProvider, Provider<NetworkErrorReportingInterceptor> networkErrorReportingInterceptorProvider, Provider<AuthTokenInterceptor> authTokenInterceptorProvider, Provider<MockApiInterceptor> mockApiInterceptorProvider, Provider<TokenAuthenticator> tokenAuthenticatorProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(loggingInterceptorProvider, apiTimeoutInterceptorProvider, verboseNetworkLoggingInterceptorProvider, networkErrorReportingInterceptorProvider, authTokenInterceptorProvider, mockApiInterceptorProvider, tokenAuthenticatorProvider);
  }

  // Lets a caller that already holds the seven objects build a client directly, skipping the
  // providers; the non-null check still applies.
  public static OkHttpClient provideOkHttpClient(HttpLoggingInterceptor loggingInterceptor, ApiTimeoutInterceptor apiTimeoutInterceptor, VerboseNetworkLoggingInterceptor verboseNetworkLoggingInterceptor, NetworkErrorReportingInterceptor networkErrorReportingInterceptor, AuthTokenInterceptor authTokenInterceptor, MockApiInterceptor mockApiInterceptor, TokenAuthenticator tokenAuthenticator) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttpClient(loggingInterceptor, apiTimeoutInterceptor, verboseNetworkLoggingInterceptor, networkErrorReportingInterceptor, authTokenInterceptor, mockApiInterceptor, tokenAuthenticator));
  }
}
