/*
 * Exposes KeyModule.provide, which always yields true, as a Factory<Boolean> for
 * MembershipPreloadViewModel's key entry. create returns one shared instance. That instance lives
 * in a nested holder class and is created when the holder is first initialized.
 */
package com.meldabex.moodly.ui.membership;

import dagger.internal.Factory;

public final class MembershipPreloadViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MembershipPreloadViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MembershipPreloadViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final MembershipPreloadViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MembershipPreloadViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
