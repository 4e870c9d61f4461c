/*
 * Exposes KeyModule.provide, which always yields true, as a Factory<Boolean> for the map entry
 * keyed by CustomRoleFlowViewModel. create returns one shared instance. That instance sits in a
 * nested holder class and is made when the holder is first initialized.
 */
package com.meldabex.moodly.ui.customrole;

import dagger.internal.Factory;

public final class CustomRoleFlowViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CustomRoleFlowViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CustomRoleFlowViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final CustomRoleFlowViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CustomRoleFlowViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
