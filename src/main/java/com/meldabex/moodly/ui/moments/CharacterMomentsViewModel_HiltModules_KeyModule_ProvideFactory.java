/*
 * Supplies the boxed true value of the KeyModule entry for CharacterMomentsViewModel through one
 * shared factory instance.
 */
package com.meldabex.moodly.ui.moments;

import dagger.internal.Factory;

public final class CharacterMomentsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CharacterMomentsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CharacterMomentsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder once, on the first create() call, so every caller of create()
   * gets the same factory.
   */
  private static final class InstanceHolder {
    static final CharacterMomentsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CharacterMomentsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
