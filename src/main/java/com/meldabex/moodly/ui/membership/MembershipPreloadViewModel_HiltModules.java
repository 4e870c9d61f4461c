/*
 * Registers MembershipPreloadViewModel in two Dagger map multibindings keyed lazily by its class.
 * BindsModule maps the key to the ViewModel instance itself. KeyModule maps the same key to true,
 * which records that the class is bound without building it.
 */
package com.meldabex.moodly.ui.membership;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MembershipPreloadViewModel_HiltModules {
  private MembershipPreloadViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MembershipPreloadViewModel.class)
    public abstract ViewModel binds(MembershipPreloadViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MembershipPreloadViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
