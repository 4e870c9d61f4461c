/*
 * Supplies MockApiInterceptor from NetworkModule's argument-free provideMockApiInterceptor,
 * null-checked; with no fields, the factory is a single shared instance returned by create.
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
public final class NetworkModule_ProvideMockApiInterceptorFactory implements Factory<MockApiInterceptor> {
  @Override
  public MockApiInterceptor get() {
    return provideMockApiInterceptor();
  }

  public static NetworkModule_ProvideMockApiInterceptorFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MockApiInterceptor provideMockApiInterceptor() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideMockApiInterceptor());
  }

  // The holder class loads on first access, so the shared factory is made lazily and exactly once.
  private static final class InstanceHolder {
    static final NetworkModule_ProvideMockApiInterceptorFactory INSTANCE = new NetworkModule_ProvideMockApiInterceptorFactory();
  }
}
