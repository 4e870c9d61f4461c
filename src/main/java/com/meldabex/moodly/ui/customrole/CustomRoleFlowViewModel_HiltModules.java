/*
 * Registers CustomRoleFlowViewModel in two Dagger map multibindings keyed lazily by its class.
 * BindsModule maps the key to the ViewModel instance itself. KeyModule maps the same key to true,
 * which records that the class is bound without constructing it.
 */
package com.meldabex.moodly.ui.customrole;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CustomRoleFlowViewModel_HiltModules {
  private CustomRoleFlowViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CustomRoleFlowViewModel.class)
    public abstract ViewModel binds(CustomRoleFlowViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CustomRoleFlowViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
