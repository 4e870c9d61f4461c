/*
 * Wraps KeyModule.provide as a Factory of Boolean, so its constant true value can be supplied
 * wherever a Factory is expected.
 */
package com.meldabex.moodly.ui.chat;

import dagger.internal.Factory;

public final class VoiceCallMockViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static VoiceCallMockViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VoiceCallMockViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Class initialization runs only once, so every create call returns this single factory
   * instance, built on first use.
   */
  private static final class InstanceHolder {
    static final VoiceCallMockViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VoiceCallMockViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
