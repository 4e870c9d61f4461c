/*
 * Supplies NetworkErrorReportingInterceptor from NetworkModule's no-argument provider method with
 * a null check; the factory has no state, so create returns one shared instance.
 */
package com.meldabex.moodly.data.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NetworkModule_ProvideNetworkErrorReportingInterceptorFactory implements Factory<NetworkErrorReportingInterceptor> {
  @Override
  public NetworkErrorReportingInterceptor get() {
    // Every get calls the module method again; this factory caches nothing.
    return provideNetworkErrorReportingInterceptor();
  }

  public static NetworkModule_ProvideNetworkErrorReportingInterceptorFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NetworkErrorReportingInterceptor provideNetworkErrorReportingInterceptor() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideNetworkErrorReportingInterceptor());
  }

  private static final class InstanceHolder {
    /**
     * Built once, on first access to the holder class, through class initialization.
     */
    static final NetworkModule_ProvideNetworkErrorReportingInterceptorFactory INSTANCE = new NetworkModule_ProvideNetworkErrorReportingInterceptorFactory();
  }
}
