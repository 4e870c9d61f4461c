/*
 * Registers H5BridgeViewModel in two maps keyed by its class: KeyModule adds the flag true, and
 * BindsModule adds the view model typed as ViewModel. Both use the same LazyClassKey.
 */
package com.meldabex.moodly.ui.screens;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class H5BridgeViewModel_HiltModules {
  private H5BridgeViewModel_HiltModules() {}

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(H5BridgeViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    /**
     * This abstract binding has no body, because the supplied H5BridgeViewModel itself becomes the
     * map value.
     */
    @Binds
    @IntoMap
    @LazyClassKey(H5BridgeViewModel.class)
    public abstract ViewModel binds(H5BridgeViewModel viewModel);
  }
}
