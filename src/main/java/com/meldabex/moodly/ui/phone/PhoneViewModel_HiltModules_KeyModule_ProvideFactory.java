/*
 * Exposes the PhoneViewModel KeyModule flag as a Factory. create() always returns one shared
 * instance, and get() boxes the module's true into a Boolean.
 */
package com.meldabex.moodly.ui.phone;

import dagger.internal.Factory;

public final class PhoneViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PhoneViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PhoneViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder idiom delays building INSTANCE until create() first reads it, and class
   * initialization runs only once.
   */
  private static final class InstanceHolder {
    static final PhoneViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PhoneViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
