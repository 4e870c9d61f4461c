/*
 * Registers CheckInViewModel in two Dagger map multibindings keyed lazily by its class.
 * BindsModule maps the key to the ViewModel instance itself. KeyModule maps the same key to true,
 * which marks the class as present without building it.
 */
package com.meldabex.moodly.ui.checkin;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CheckInViewModel_HiltModules {
  private CheckInViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CheckInViewModel.class)
    public abstract ViewModel binds(CheckInViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CheckInViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
