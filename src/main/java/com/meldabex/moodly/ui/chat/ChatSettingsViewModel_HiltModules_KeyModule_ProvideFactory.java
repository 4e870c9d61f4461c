/*
 * Serves KeyModule's true value for ChatSettingsViewModel through one shared factory; get boxes
 * provide's result, and provide simply delegates to KeyModule.provide.
 */
package com.meldabex.moodly.ui.chat;

import dagger.internal.Factory;

public final class ChatSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ChatSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ChatSettingsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Built once, lazily, when create first touches the holder, under the JVM's class-initialisation
   * locking.
   */
  private static final class InstanceHolder {
    static final ChatSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ChatSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
