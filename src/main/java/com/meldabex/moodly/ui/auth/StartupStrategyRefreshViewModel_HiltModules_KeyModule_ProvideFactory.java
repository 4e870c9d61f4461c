/*
 * Exposes KeyModule.provide() as a Factory of Boolean. get() boxes the true returned by provide(),
 * and create() returns one shared instance held in a lazily initialized nested class.
 */
package com.meldabex.moodly.ui.auth;

import dagger.internal.Factory;

public final class StartupStrategyRefreshViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static StartupStrategyRefreshViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StartupStrategyRefreshViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialized only on the first create() call, and the JVM guarantees a
   * single instance across threads.
   */
  private static final class InstanceHolder {
    static final StartupStrategyRefreshViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StartupStrategyRefreshViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
