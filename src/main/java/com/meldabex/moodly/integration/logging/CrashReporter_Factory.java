/*
 * Builds CrashReporter objects from a Context provider and a ClientLogger provider. get() resolves
 * both and passes them to newInstance, and create() exposes the private constructor.
 */
package com.meldabex.moodly.integration.logging;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CrashReporter_Factory implements Factory<CrashReporter> {
  private final Provider<Context> contextProvider;

  private final Provider<ClientLogger> clientLoggerProvider;

  private CrashReporter_Factory(Provider<Context> contextProvider,
      Provider<ClientLogger> clientLoggerProvider) {
    this.contextProvider = contextProvider;
    this.clientLoggerProvider = clientLoggerProvider;
  }

  @Override
  public CrashReporter get() {
    // The logger comes from its own provider, so every CrashReporter receives whatever the graph's
    // ClientLogger binding yields.
    return newInstance(contextProvider.get(), clientLoggerProvider.get());
  }

  public static CrashReporter_Factory create(Provider<Context> contextProvider,
      Provider<ClientLogger> clientLoggerProvider) {
    return new CrashReporter_Factory(contextProvider, clientLoggerProvider);
  }

  public static CrashReporter newInstance(Context context, ClientLogger clientLogger) {
    return new CrashReporter(context, clientLogger);
  }
}
