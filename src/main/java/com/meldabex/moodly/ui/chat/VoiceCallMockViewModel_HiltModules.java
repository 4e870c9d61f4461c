/*
 * Registers VoiceCallMockViewModel in two maps keyed by its class. BindsModule binds the view
 * model as a ViewModel value, and KeyModule binds true under the same key, marking the class as
 * present among the keys.
 */
package com.meldabex.moodly.ui.chat;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class VoiceCallMockViewModel_HiltModules {
  private VoiceCallMockViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(VoiceCallMockViewModel.class)
    public abstract ViewModel binds(VoiceCallMockViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(VoiceCallMockViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
