/*
 * Registers StartupStrategyRefreshViewModel in two maps under the same class key given through
 * @LazyClassKey. BindsModule maps the key to the view model typed as ViewModel, and KeyModule maps
 * it to a boolean.
 */
package com.meldabex.moodly.ui.auth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class StartupStrategyRefreshViewModel_HiltModules {
  private StartupStrategyRefreshViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(StartupStrategyRefreshViewModel.class)
    public abstract ViewModel binds(StartupStrategyRefreshViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Always contributes true for this view model's key, matching the ViewModel entry in
     * BindsModule.
     */
    @Provides
    @IntoMap
    @LazyClassKey(StartupStrategyRefreshViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
