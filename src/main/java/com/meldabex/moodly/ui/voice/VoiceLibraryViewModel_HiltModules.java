/*
 * Registers VoiceLibraryViewModel under its class key in two Dagger maps: BindsModule maps the key
 * to the view model, typed as ViewModel, and KeyModule maps the same key to true.
 */
package com.meldabex.moodly.ui.voice;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class VoiceLibraryViewModel_HiltModules {
  private VoiceLibraryViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(VoiceLibraryViewModel.class)
    public abstract ViewModel binds(VoiceLibraryViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is always true, so the entries differ only in which class keys are present.
     */
    @Provides
    @IntoMap
    @LazyClassKey(VoiceLibraryViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
