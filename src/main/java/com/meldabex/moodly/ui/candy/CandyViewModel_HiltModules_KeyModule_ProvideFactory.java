/*
 * Supplies KeyModule's true value for CandyViewModel through one shared factory; get boxes the
 * result of provide, which only delegates to KeyModule.provide.
 */
package com.meldabex.moodly.ui.candy;

import dagger.internal.Factory;

public final class CandyViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CandyViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CandyViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder idiom creates the instance lazily and only once, when create first touches this
   * class, under the JVM's class-initialisation locking.
   */
  private static final class InstanceHolder {
    static final CandyViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CandyViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
