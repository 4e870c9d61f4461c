/*
 * Registers MembershipViewModel in two Dagger map multibindings keyed lazily by its class.
 * BindsModule maps the key to the ViewModel instance itself. KeyModule maps the same key to true,
 * which marks the class as bound without constructing it.
 */
package com.meldabex.moodly.ui.membership;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MembershipViewModel_HiltModules {
  private MembershipViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MembershipViewModel.class)
    public abstract ViewModel binds(MembershipViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MembershipViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
