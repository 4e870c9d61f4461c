/*
 * Registers MomentDetailViewModel with Dagger under a lazy class key, in two maps that must use
 * the same key.
 */
package com.meldabex.moodly.ui.moments;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MomentDetailViewModel_HiltModules {
  private MomentDetailViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    /**
     * Puts the ViewModel itself, typed as ViewModel, into a map keyed by its class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(MomentDetailViewModel.class)
    public abstract ViewModel binds(MomentDetailViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(MomentDetailViewModel.class)
    public static boolean provide() {
      // Only the key carries meaning here; the value is always true.
      return true;
    }
  }
}
