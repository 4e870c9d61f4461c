/*
 * Exposes the CharacterShareViewModel KeyModule flag as a Factory. create() always returns one
 * shared instance, and get() boxes the module's true into a Boolean.
 */
package com.meldabex.moodly.ui.screens;

import dagger.internal.Factory;

public final class CharacterShareViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CharacterShareViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CharacterShareViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder idiom delays building INSTANCE until create() first reads it, and class
   * initialization runs only once.
   */
  private static final class InstanceHolder {
    static final CharacterShareViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CharacterShareViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
