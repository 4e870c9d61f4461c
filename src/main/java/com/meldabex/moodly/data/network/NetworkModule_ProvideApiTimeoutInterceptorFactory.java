/*
 * Supplies ApiTimeoutInterceptor by calling NetworkModule's no-argument provider method, with a
 * null check on its result; the factory keeps no fields, so one shared instance serves every
 * create call.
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
public final class NetworkModule_ProvideApiTimeoutInterceptorFactory implements Factory<ApiTimeoutInterceptor> {
  @Override
  public ApiTimeoutInterceptor get() {
    return provideApiTimeoutInterceptor();
  }

  public static NetworkModule_ProvideApiTimeoutInterceptorFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ApiTimeoutInterceptor provideApiTimeoutInterceptor() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideApiTimeoutInterceptor());
  }

  // The holder is initialized on first access, so the shared factory is created lazily and exactly
  // once.
  private static final class InstanceHolder {
    static final NetworkModule_ProvideApiTimeoutInterceptorFactory INSTANCE = new NetworkModule_ProvideApiTimeoutInterceptorFactory();
  }
}
