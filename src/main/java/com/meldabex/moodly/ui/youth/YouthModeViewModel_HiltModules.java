/*
 * Holds two Dagger modules that share the YouthModeViewModel lazy class key. BindsModule puts the
 * view model into the ViewModel map, and KeyModule adds a Boolean entry under the same key.
 * Private constructors keep the holder and both modules from being built elsewhere.
 */
package com.meldabex.moodly.ui.youth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Registers YouthModeViewModel in the ViewModel map under a lazy class key.
 */
public final class YouthModeViewModel_HiltModules {
  private YouthModeViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds YouthModeViewModel as a ViewModel keyed by its class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(YouthModeViewModel.class)
    public abstract ViewModel binds(YouthModeViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Marker entry for the same key; the value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(YouthModeViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
