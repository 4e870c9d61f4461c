/*
 * Exposes KeyModule's Boolean map entry for WeChatMpBindingViewModel through Dagger's Factory
 * interface by delegating to KeyModule.provide, which returns true.
 */
package com.meldabex.moodly.ui.wechat;

import dagger.internal.Factory;

public final class WeChatMpBindingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WeChatMpBindingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WeChatMpBindingViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialized on the first create call, so the one shared instance is built
   * lazily and only once, even across threads.
   */
  private static final class InstanceHolder {
    static final WeChatMpBindingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WeChatMpBindingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
