/*
 * Supplies OaidProvider objects from one Context provider. get() resolves the context on each call
 * and passes it to newInstance, and create() wraps the provider because the constructor is
 * private.
 */
package com.meldabex.moodly.integration.attribution;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OaidProvider_Factory implements Factory<OaidProvider> {
  private final Provider<Context> contextProvider;

  private OaidProvider_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public OaidProvider get() {
    return newInstance(contextProvider.get());
  }

  public static OaidProvider_Factory create(Provider<Context> contextProvider) {
    return new OaidProvider_Factory(contextProvider);
  }

  public static OaidProvider newInstance(Context context) {
    return new OaidProvider(context);
  }
}
