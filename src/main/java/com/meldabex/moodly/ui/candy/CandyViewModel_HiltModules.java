/*
 * Registers CandyViewModel twice under its class key: BindsModule maps the key to the
 * CandyViewModel binding typed as ViewModel, and KeyModule maps the same key to the constant true.
 */
package com.meldabex.moodly.ui.candy;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CandyViewModel_HiltModules {
  private CandyViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * No body is needed; a ViewModel requested under this key is served by the CandyViewModel
     * binding.
     */
    @Binds
    @IntoMap
    @LazyClassKey(CandyViewModel.class)
    public abstract ViewModel binds(CandyViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CandyViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
